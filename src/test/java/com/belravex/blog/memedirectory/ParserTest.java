/*
 * Checks how the parser answers what the local site lacks: an unknown meme's images come back
 * null, an unknown list gives an empty list, and a page one past the last holds no images.
 */
package com.belravex.blog.memedirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belravex.blog.memedirectory.parser.Parser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	@Before
	public void site() {
		TestSupport.startSite();
	}

	@Test
	public void pagesTheSiteDoesNotHave() {
		Parser p = Parser.getParser();
		assertNull(p.getImages("http://www.quickmeme.com/no-such-meme/popular/1"));
		assertEquals(0, p.getMemes("http://www.quickmeme.com/memes/no-such-list/1").size());
	}

	@Test
	public void pagePastTheEndIsEmpty() {
		// 16 posts, 4 a page
		assertEquals(4, Parser.getParser().getImages("http://www.quickmeme.com/latest/4").size());
		// With 4 a page, page 5 would start at the 17th of 16 posts, so it is empty rather than
		// null.
		assertEquals(0, Parser.getParser().getImages("http://www.quickmeme.com/latest/5").size());
	}
}
