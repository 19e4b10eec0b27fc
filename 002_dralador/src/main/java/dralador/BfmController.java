package dralador;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.commons.io.FileUtils;

import com.syrevio.core.EssexApp;
import com.syrevio.core.EssexDialogs;
import com.syrevio.core.EssexLanguageBroker;
import com.syrevio.core.EssexLicense;
import com.syrevio.core.EssexListCellVal;
import com.syrevio.core.EssexListEvent;
import com.syrevio.core.EssexListView;
import com.syrevio.core.EssexStatusBar;

/**
 * Main window: the list of files to merge and the buttons of its jobs.
 */
public class BfmController {
	
	/** Plain text kinds a byte for byte merge serves. */
	public static String[] allowedExtensions = new String[] { "txt", "csv",
			"tsv", "log", "sql" };
	/** Root pane of the window. */
	@FXML
	public AnchorPane rootPane;
	/** Buttons of the jobs. */
	@FXML
	public FlowPane buttonsPane;
	/** Files to merge. */
	@FXML
	public EssexListView listView;
	/** Dialogs over the window. */
	public EssexDialogs dialogs;
	/** Main window. */
	public Stage stage;
	
	/**
	 * Join the core parts once the window is shown.
	 * 
	 * @param scene
	 * @param stage
	 */
	public void onLoaded(Scene scene, Stage stage) {
		
		this.stage = stage;
		for (Node node : this.buttonsPane.getChildren()) {
			Button button = (Button) node;
			button.setText(EssexLanguageBroker.getText("sys." + button.getId(),
					button.getText()));
		}
		
		new EssexStatusBar(this.rootPane);
		this.dialogs = new EssexDialogs(this.rootPane);
		
		this.listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		this.listView.setAllowedExtensions(allowedExtensions);
		this.listView.setOnFilesListChange(new EssexListEvent() {
			public void call(EssexListView listView) {
				listView.saveListInSettings();
			}
		});
		this.listView.loadListFromSettings();
		
		EssexLicense license = EssexLicense.getInstance();
		String host = EssexApp.settings.get("host");
		if (host != null) {
			license.host = host;
		}
		license.checkValidate();
	}
	
	/**
	 * File chooser opening in the remembered folder.
	 * 
	 * @param title
	 * @return chooser
	 */
	private FileChooser getFileChooser(String title) {
		
		FileChooser chooser = new FileChooser();
		chooser.setTitle(title);
		String dir = EssexApp.settings.get("choose_dir");
		if (dir != null && new File(dir).isDirectory()) {
			chooser.setInitialDirectory(new File(dir));
		}
		return chooser;
	}
	
	/**
	 * Add files chosen in a file chooser.
	 */
	@FXML
	public void onAddFiles() {
		
		FileChooser chooser = this.getFileChooser(EssexLanguageBroker.getText(
				"sys.addFiles", "Add files"));
		List<String> patterns = new ArrayList<String>();
		for (String extension : allowedExtensions) {
			patterns.add("*." + extension);
		}
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(
				EssexLanguageBroker.getText("sys.textFiles", "Text files"), patterns));
		
		List<File> files = chooser.showOpenMultipleDialog(this.stage);
		if (files != null) {
			for (File file : files) {
				if (this.listView.isFileDragable(file)) {
					this.listView.addFileToList(file);
				}
			}
		}
	}
	
	/**
	 * Remove selected files from list.
	 */
	@FXML
	public void onRemoveSelected() {
		this.listView.removeSelected();
	}
	
	/**
	 * Remove all files from list.
	 */
	@FXML
	public void onClearList() {
		this.listView.cleanUp();
	}
	
	/**
	 * Merge into a file chosen in a save dialog.
	 */
	@FXML
	public void onMerge() {
		
		File target = this.getFileChooser(
				EssexLanguageBroker.getText("sys.mergeInto", "Merge into"))
				.showSaveDialog(this.stage);
		if (target != null) {
			this.mergeFiles(target);
		}
	}
	
	/**
	 * Write the listed files, in list order, into target.
	 * 
	 * @param target
	 */
	public void mergeFiles(File target) {
		
		int count = 0;
		try (OutputStream out = new FileOutputStream(target)) {
			for (Object item : this.listView.getItems()) {
				FileUtils.copyFile(new File(((EssexListCellVal) item).getFullName()),
						out);
				count++;
			}
		} catch (IOException e) {
			EssexApp.logger.error(EssexApp.getStackTrace(e));
			this.dialogs.showErrorDialog(e.getMessage());
			return;
		}
		
		this.dialogs.showInformationMessage(EssexLanguageBroker.getText(
				"sys.mergeDone", "Files merged"), EssexLanguageBroker.getText(
				"sys.mergedInto", "{0} files merged into {1}", new Object[] {
						count, target.getPath() }));
	}
	
	/**
	 * Ask for the licence key and activate it.
	 */
	@FXML
	public void onRegister() {
		
		this.dialogs.showLicenseInput(EssexApp.settings.get("license"));
		this.dialogs.getButtonOk().setOnMouseClicked(
				new EventHandler<MouseEvent>() {
					public void handle(MouseEvent mouseEvent) {
						EssexLicense license = EssexLicense.getInstance();
						if (license.doActivation(dialogs.licenseTextField.getText())) {
							dialogs.showInformationMessage(EssexLanguageBroker.getText(
									"sys.activated", "Product activated"));
						} else {
							dialogs.showErrorDialog(EssexLanguageBroker.getText(
									"sys.notActivated", "Activation failed, status: {0}",
									new Object[] { license.getStatus() }));
						}
					}
				});
	}
	
	/**
	 * Compare running version with the latest one.
	 */
	@FXML
	public void onCheckUpdates() {
		
		String version = EssexLicense.getInstance().getLatestVersion();
		if (version == null) {
			this.dialogs.showErrorDialog(EssexLanguageBroker.getText(
					"sys.updateFailed", "Can not check for updates."));
		} else if (version.equals(EssexApp.appVersion)) {
			this.dialogs.showVersionIsOkDialog();
		} else {
			this.dialogs.showInformationMessage(EssexLanguageBroker.getText(
					"sys.updateAvailable", "Update available"), EssexLanguageBroker
					.getText("sys.newVersion", "Version {0} of {1} is available.",
							new Object[] { version, EssexApp.appName }));
		}
	}
	
	/**
	 * Show debug information.
	 */
	@FXML
	public void onDebugInfo() {
		this.dialogs.showDebugDialog();
	}
	
}
