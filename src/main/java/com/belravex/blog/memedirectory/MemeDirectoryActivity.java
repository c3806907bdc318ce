/*
 * Main menu. onCreate starts the update check, rating prompt, reminder alarm, an interstitial ad
 * and the start dialog, and wires six buttons to codes 1 to 6 for _startActivity. That method
 * shows a no-connection alert for every code except 6. Otherwise codes 1 to 3 open
 * CategoryActivity with a name and a page source, and 4 to 6 open the meme list, favourites and
 * preferences. startMemeCreator opens the meme editor in a new task.
 */
package com.belravex.blog.memedirectory;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.belravex.blog.memedirectory.favoritos.FragmentFavoritosLayoutSupport;
import com.belravex.blog.memedirectory.memecreator.MemeEditorSelectBackground;
import com.belravex.blog.memedirectory.utils.AdsManager;
import com.belravex.blog.memedirectory.utils.AppRater;
import com.belravex.blog.memedirectory.utils.AppReminder;
import com.belravex.blog.memedirectory.utils.AppUpdateChecker;
import com.belravex.blog.memedirectory.utils.Utils;

public class MemeDirectoryActivity extends SherlockActivity {

	ImageButton buttonFeatured, buttonPopular, buttonRandom, buttonMemes, buttonFavoritos, buttonPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android rejects it once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_meme_directory);

		//Comprobación de actualizaciones
		AppUpdateChecker.checkUpdateAndNotifyToStatusBar(this);

		// Evento para diálogo de puntuación
		AppRater.app_launched(MemeDirectoryActivity.this);

		// Recordatorio
		AppReminder.setalarm(this.getApplicationContext());

		// Botón destacados
		buttonFeatured = (ImageButton)findViewById(R.id.buttonFeatured);
		// Each button passes the code documented on _startActivity.
		buttonFeatured.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_startActivity(1);
			}
		});

		// Botón popular
		buttonPopular = (ImageButton)findViewById(R.id.buttonPopular);
		buttonPopular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_startActivity(2);
			}
		});

		// Botón Aleatorio
		buttonRandom = (ImageButton)findViewById(R.id.buttonRandom);
		buttonRandom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_startActivity(3);
			}
		});

		// Botón memes
		buttonMemes = (ImageButton)findViewById(R.id.buttonMemes);
		buttonMemes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_startActivity(4);
			}
		});

		buttonFavoritos = (ImageButton)findViewById(R.id.buttonFavourites);
		buttonFavoritos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_startActivity(5);
			}
		});

		buttonPreferences = (ImageButton)findViewById(R.id.buttonSettings);
		buttonPreferences.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_startActivity(6);
			}
		});
		
		// Cargar anuncio intersticial
		AdsManager.flush();
		AdsManager.getInstance(this).insertInterstitial();
		
		Utils.showStartDialog(this);
		
	}

	/**
	 * Inicia un activity
	 * 
	 * @param i 
	 * 			1 - Featured Activity			
	 * 			2 - Popular Activity
	 * 			3 - Random Activity
	 * 			4 - MemesActivity
	 * 			5 - FavoritosActivity
	 * 			6 - Preferencias
	 * 			
	 */
	private void _startActivity(int i) {
		// Preferences (code 6) opens even offline. For any other code with no network, only the
		// alert is shown and nothing starts.
		if(i!=6 && !Utils.isNetworkAvailable(getApplicationContext())) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			// Setting Dialog Title
			alertDialog.setTitle("Attention");
			// Setting Dialog Message
			alertDialog.setMessage("You are not connected to the Internet!");
			// Setting Icon to Dialog
			alertDialog.setIcon(R.drawable.ic_launcher);
			// The alert can be dismissed with back and the menu stays open, unlike the no-network
			// alert in FragmentLayoutSupport, which finishes its activity.
			alertDialog.setCancelable(true);
			// Showing Alert Message
			alertDialog.show();
		} else {

			// CategoryActivity is the default target. Cases 4 to 6 replace the whole intent, so
			// they carry no extras.
			Intent intent = new Intent(this, CategoryActivity.class);
			switch(i) {
			case 1:
				intent.putExtra("name", "Featured");
				intent.putExtra("source", "http://www.quickmeme.com/latest/");
				break;
			case 2:
				// The name "Popular" makes CategoryActivity add its Sort menu. The starting source
				// is the same two-day list as that menu's first item, so picking "Last 2 days"
				// first causes no reload, because updateSource ignores an equal source.
				intent.putExtra("name", "Popular");
				intent.putExtra("source", "http://www.quickmeme.com/popular/2days/");
				break;
			case 3:
				intent.putExtra("name", "Random");
				intent.putExtra("source", "http://www.quickmeme.com/random/");
				break;
			case 4:
				intent = new Intent(this, FragmentLayoutSupport.class);
				break;
			case 5:
				intent = new Intent(this, FragmentFavoritosLayoutSupport.class);
				break;
			case 6:
				intent = new Intent(this, Preferencias.class);
				break;
			}
			startActivity(intent);
		}
	}


	/* Abre el editor de memes
	 * 
	 */
	public void startMemeCreator(View v){
		//Iniciamos el editor
		Intent intent = new Intent(this, MemeEditorSelectBackground.class);
		// The View argument is not used; the method only builds and starts the intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
