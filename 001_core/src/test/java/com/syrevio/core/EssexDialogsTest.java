/*
 * Runs one EssexDialogs, on the FX thread, over a pane holding a single button through five
 * dialogs in turn: information, error, licence input, debug and version-is-current. Each dialog is
 * opened, its texts are checked, and it is closed through its OK or Cancel click handler.
 * assertClosed checks that nothing of one dialog is left over for the next.
 */
package com.syrevio.core;

import static com.syrevio.core.EssexTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;

import org.junit.jupiter.api.Test;

public class EssexDialogsTest {
	
	@Test
	public void dialogsShowTheirTextAndOkOrCancelCloseThem() throws Exception {
		
		// initApp sets appName to DialogTest, appDetailName to "DialogTest test" and appVersion to
		// 1.0, and the debug and version texts below are checked against these values.
		EssexTestSupport.initApp("DialogTest");
		onFx(new Callable<Void>() {
			public Void call() {
				AnchorPane root = new AnchorPane();
				Button work = new Button("work");
				root.getChildren().add(work);
				new Scene(root, 400, 300);
				EssexDialogs dialogs = new EssexDialogs(root);
				
				dialogs.showInformationMessage("Done", "3 files");
				assertTrue(dialogs.dialogPane.isVisible());
				// While a dialog shows, the button behind it is disabled, but the dialog pane
				// itself stays enabled.
				assertTrue(work.isDisabled());
				assertFalse(dialogs.dialogPane.isDisabled());
				assertEquals("Done", dialogs.getLabelTop().getText());
				assertEquals("3 files", centerText(dialogs, 0));
				assertFalse(dialogs.getButtonCancel().isVisible());
				// The handler is called directly with a null event, so it must not read the event.
				dialogs.getButtonOk().getOnMouseClicked().handle(null);
				assertClosed(dialogs, work);
				
				dialogs.showErrorDialog("broken");
				assertEquals("Error", dialogs.getLabelTop().getText());
				assertEquals("broken", centerText(dialogs, 0));
				dialogs.getButtonOk().getOnMouseClicked().handle(null);
				
				dialogs.showLicenseInput("KEY-1");
				assertEquals("Product Registration", dialogs.getLabelTop().getText());
				assertEquals("KEY-1", dialogs.licenseTextField.getText());
				assertTrue(dialogs.getButtonCancel().isVisible());
				dialogs.getButtonCancel().getOnMouseClicked().handle(null);
				assertClosed(dialogs, work);
				// Closing by Cancel also empties the key field.
				assertEquals("", dialogs.licenseTextField.getText());
				
				dialogs.showDebugDialog();
				String info = ((TextArea) dialogs.getCenterVbox().getChildren()
						.get(0)).getText();
				assertTrue(info.contains("app: DialogTest\n"));
				assertTrue(info.contains("log:" + EssexApp.logPath));
				dialogs.getButtonOk().getOnMouseClicked().handle(null);
				
				dialogs.showVersionIsOkDialog();
				// This is appDetailName and appVersion joined by a space: "DialogTest test" and
				// "1.0".
				assertEquals("DialogTest test 1.0", dialogs.getLabelTop().getText());
				assertEquals("No updates available.", centerText(dialogs, 0));
				assertEquals("Good news, you are running the latest version of DialogTest ",
						centerText(dialogs, 1));
				dialogs.getButtonOk().getOnMouseClicked().handle(null);
				assertClosed(dialogs, work);
				return null;
			}
		});
	}
	
	/**
	 * Casts the centre child at index to Label, so a TextArea there, as in the debug dialog, would
	 * throw ClassCastException.
	 */
	static String centerText(EssexDialogs dialogs, int index) {
		return ((Label) dialogs.getCenterVbox().getChildren().get(index)).getText();
	}
	
	static void assertClosed(EssexDialogs dialogs, Button work) {
		assertFalse(dialogs.dialogPane.isVisible());
		assertFalse(work.isDisabled());
		assertEquals(0, dialogs.getCenterVbox().getChildren().size());
		assertFalse(dialogs.getButtonCancel().isVisible());
	}
	
}
