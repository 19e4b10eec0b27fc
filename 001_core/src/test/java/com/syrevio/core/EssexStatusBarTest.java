/*
 * Builds an EssexStatusBar on a bare pane with no licence activated, on the FX thread, and checks
 * the text of the pane's first child label.
 */
package com.syrevio.core;

import static com.syrevio.core.EssexTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import org.junit.jupiter.api.Test;

public class EssexStatusBarTest {
	
	@Test
	public void barShowsMemoryAndNoActiveStatusWithoutLicence() throws Exception {
		
		EssexTestSupport.initApp("BarTest");
		String text = onFx(new Callable<String>() {
			public String call() {
				AnchorPane root = new AnchorPane();
				new EssexStatusBar(root);
				return ((Label) root.getChildren().get(0)).getText();
			}
		});
		// Two numbers with M, for example "52M of 256M; ", with nothing after the semicolon; the
		// text is passed in as the failure message.
		assertTrue(text.matches("\\d+M of \\d+M; "), text);
	}
	
}
