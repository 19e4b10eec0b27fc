/*
 * Shows one dialog inside a root AnchorPane. The dialog is loaded from EssexDialogs.fxml with this
 * object as its controller. Each show method first resets the header, center box, buttons and
 * handlers through clear, then fills the center VBox around a call to show. show disables the root
 * pane's other children until OK or Cancel calls clear again. Dialog controls are found by id
 * through scene lookups, so the root pane must already belong to a scene when the constructor
 * runs.
 */
package com.syrevio.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

/**
 * Dialogs in app
 */
public class EssexDialogs {
	/** Input for license key. */
	public TextField licenseTextField = new TextField();
	/** Parent root pane. */
	public AnchorPane rootPane;
	/** Element scene. */
	public Scene scene;
	/** Elements what were disabled when any dialog is shown. */
	private List<Node> elmDisabled = new ArrayList<Node>();
	/** Dialog main pane. @see EssexDialogs.fxml */
	@FXML
	public BorderPane dialogPane;
	
	/**
	 * Io dialogs handler
	 * 
	 * @param AnchorPane rootPane
	 */
	public EssexDialogs(AnchorPane rootPane) {
		
		try {
			FXMLLoader loader = new FXMLLoader(this.getClass()
					.getResource("EssexDialogs.fxml"));
			// Setting this object as controller lets the loader inject dialogPane; without it
			// dialogPane stays null and the lines after the load throw.
			loader.setController(this);
			// The loaded dialog becomes a child of rootPane, so it is one of the nodes that show
			// walks over.
			rootPane.getChildren().add(loader.load());
		} catch (Exception e) {
			throw new RuntimeException("Can not load dialogs fxml");
		}
		
		this.rootPane = rootPane;
		this.dialogPane.setVisible(false);
		// getScene returns null if rootPane is not yet in a scene, and then every lookup, starting
		// with getButtonCancel on the next line, throws.
		this.scene = rootPane.getScene();
		this.getButtonCancel().setVisible(false);
		
		setDefaultEvents();
		
	}
	
	public void showInformationMessage(String top) {
		
		this.clear();
		this.getLabelTop().setText(top);
		this.show();
	}
	
	public void showInformationMessage(String top, String message) {
		
		this.clear();
		
		Label mbox = new Label();
		mbox.setText(message);
		mbox.setAlignment(Pos.CENTER);
		mbox.setTextAlignment(TextAlignment.CENTER);
		mbox.setWrapText(true);
		
		// The nested call clears the center box again, so mbox has to be added after it returns or
		// it would be removed.
		this.showInformationMessage(top);
		this.getCenterVbox().getChildren().add(mbox);
	}
	
	/**
	 * License key input dialog
	 */
	public void showLicenseInput(String defaultKey) {
		
		this.clear();
		// Must come after clear, which hides the Cancel button.
		this.getButtonCancel().setVisible(true);
		
		// The same text field is reused for every license dialog; clear empties it, so the default
		// key is set only after clear.
		this.licenseTextField.setText(defaultKey);
		this.getLabelTop().setText(
				EssexLanguageBroker.getText("sys.productInfo",
						"Product Registration"));
		
		HBox area = new HBox();
		area.setAlignment(Pos.CENTER);
		area.setSpacing(5);
		
		Label label = new Label(EssexLanguageBroker.getText("sys.entLicKey",
				"Enter license key: "));
		
		area.getChildren().addAll(label, this.licenseTextField);
		this.getCenterVbox().getChildren().addAll(area);
		
		this.show();
	}
	
	/**
	 * Reset default events
	 */
	public void setDefaultEvents() {
		
		Button okBtn = this.getButtonOk();
		// Both buttons only close the dialog. A caller that wants another action must set its own
		// handler after the dialog is shown, because every clear puts these handlers back.
		okBtn.setOnMouseClicked(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent mouseEvent) {
				EssexDialogs.this.clear();
			};
		});
		Button cancelBtn = this.getButtonCancel();
		cancelBtn.setOnMouseClicked(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent mouseEvent) {
				EssexDialogs.this.clear();
			};
		});
	}
	
	/** OK button */
	public Button getButtonOk() {
		// lookup searches the whole scene by id and returns null when no node carries it.
		return (Button) this.scene.lookup("#dialog_button_ok");
	}
	
	/** Cancel button */
	public Button getButtonCancel() {
		return (Button) this.scene.lookup("#dialog_button_cancel");
	}
	
	/** Dialog header text */
	public Label getLabelTop() {
		return (Label) this.scene.lookup("#dialog_label_top");
	}
	
	/** Main container to put all elements to */
	public VBox getCenterVbox() {
		return (VBox) this.scene.lookup("#dialog_center_vbox");
	}
	
	/** Bottom container of the dialog */
	public BorderPane getBottomBorderPane() {
		return (BorderPane) this.scene.lookup("#dialog_bottom_border_pane");
	}
	
	public void show() {
		
		// Only nodes disabled here are recorded, so clear re-enables just these and leaves nodes
		// that were already disabled as they were.
		this.elmDisabled.clear();
		
		// disable all components
		for (Node elm : this.rootPane.getChildren()) {
			
			if (elm.isDisabled() == true)
				continue;
			
			elm.setDisable(true);
			this.elmDisabled.add(elm);
		}
		// dialogPane is itself a child of rootPane and was just disabled by the loop above, so it
		// is enabled again here.
		this.dialogPane.setDisable(false); // enable dialog
		this.dialogPane.setVisible(true);
	}
	
	public void clear() {
		
		for (Node elm : this.elmDisabled) {
			elm.setDisable(false);
		}
		this.getButtonCancel().setVisible(false);
		this.getButtonCancel().setText(
				EssexLanguageBroker.getText("sys.dialogBtnCancel", "Cancel"));
		this.getButtonOk().setText(
				EssexLanguageBroker.getText("sys.dialogBtnOk", "Ok"));
		// Restores the close-only handlers, dropping any handler a caller set for the last dialog.
		this.setDefaultEvents();
		this.licenseTextField.setText("");
		this.getLabelTop().setText("");
		this.getCenterVbox().getChildren().clear();
		// Emptied so that a later clear does not re-enable nodes that other code has disabled
		// since.
		this.elmDisabled.clear();
		this.dialogPane.setVisible(false);
		
	}
	
	/**
	 * Debug information
	 */
	public void showDebugDialog() {
		
		// The title-only form clears and shows the dialog, so the text area and button below are
		// added to a center box that is already visible.
		this.showInformationMessage(EssexLanguageBroker.getText("sys.debugInfo",
				"Debug information"));
		
		TextArea txt = new TextArea();
		
		// One "name: value" line per entry, so the text can be copied from the text area as it
		// stands.
		String info = "";
		info += "app: " + EssexApp.appName + "\n";
		info += "version: " + EssexApp.appVersion + "\n";
		info += "path: " + EssexApp.appHomePath + "\n";
		info += "license: " + EssexApp.settings.get("license") + "\n";
		info += "jvm: " + System.getProperty("java.version") + "\n";
		info += "jhm: " + System.getProperty("java.home") + "\n";
		info += "jec: " + EssexApp.getJarWorkingFolder() + "\n";
		info += "uhid: " + EssexApp.getHardwareUniqueIdent() + "\n";
		info += "iswin: " + EssexApp.isWindows() + "\n";
		info += "ismac: " + EssexApp.isMac() + "\n";
		info += "islinux: " + EssexApp.isUnix() + "\n";
		info += "os: " + System.getProperty("os.name") + "\n";
		info += "arch: " + System.getProperty("os.arch") + "\n";
		info += "os_version: " + System.getProperty("os.version") + "\n";
		info += "user: " + System.getProperty("user.name") + "\n";
		info += "locale: " + Locale.getDefault() + "\n";
		info += "file enc: " + System.getProperty("file.encoding") + "\n";
		info += "cpus: " + Runtime.getRuntime().availableProcessors() + "\n";
		info += "log:" + EssexApp.logPath + "\n";
		
		txt.setText(info);
		
		Button openDebugFile = new Button();
		openDebugFile.setText("Open Debug File");
		
		openDebugFile.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent actionEvent) {
				// Hands the log file to EssexApp.systemOpenFile each time the button fires.
				EssexApp.systemOpenFile(new File(EssexApp.logPath));
			}
		});
		
		this.getCenterVbox().getChildren().addAll(txt, openDebugFile);
	}
	
	public void showErrorDialog(String message) {
		
		this.showInformationMessage(EssexLanguageBroker.getText("sys.error",
				"Error"), message);
	}
	
	/**
	 * When updates not available
	 */
	public void showVersionIsOkDialog() {
		
		// The header shows the detailed app name followed by the version, separated by one space.
		this.showInformationMessage(EssexApp.appDetailName + " "
				+ EssexApp.appVersion);
		
		Label label = new Label(EssexLanguageBroker.getText("sys.noUpdates",
				"No updates available."));
		// appName is passed as the argument list for the {0} placeholder in the text.
		Label label2 = new Label(EssexLanguageBroker.getText(
				"sys.latestVersion",
				"Good news, you are running the latest version of {0} ",
				new String[] { EssexApp.appName }));
		label2.setWrapText(true);
		label2.setAlignment(Pos.CENTER);
		
		this.getCenterVbox().getChildren().addAll(label, label2);
		
	}
	
}
