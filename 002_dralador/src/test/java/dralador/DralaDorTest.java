/*
 * Starts the whole program once, as a user would, against a local app server, then works it
 * through the main window: list drops, row drags, buttons, merging, registration, update checks
 * and debug info. All tests share one BfmController and one temp folder, and setUp resets the
 * dialogs and refills the list with a.txt, b.csv and sub/c.txt. BfmController saves the list at
 * each change, so the settings' files array shows the list order after every step.
 */
package dralador;

import static com.syrevio.core.EssexTestSupport.filesDragboard;
import static com.syrevio.core.EssexTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextArea;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.stage.Stage;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syrevio.core.EssexApp;
import com.syrevio.core.EssexDialogs;
import com.syrevio.core.EssexLicense;
import com.syrevio.core.EssexListCell;
import com.syrevio.core.EssexListView;
import com.syrevio.core.EssexTestSupport;

public class DralaDorTest {
	
	/**
	 * Address of the server started in startProgram; it refuses every key and answers
	 * DralaDor.appVersion to update checks.
	 */
	static String host;
	/**
	 * Controller of the running window. The restart test replaces it with the new one, so the
	 * tests after it use that.
	 */
	static BfmController window;
	
	/**
	 * Static, so the one folder serves every test, since the list and the saved settings point
	 * into it.
	 */
	@TempDir
	static Path dir;
	
	File a, b, c;
	
	/** Starts the program as a user does, with host set in its settings. */
	@BeforeAll
	public static void startProgram() throws Exception {
		
		// The home folder is wiped and settings.json is written before the program starts, so
		// onLoaded finds host and points the licence at the local server.
		File home = new File(System.getProperty("user.home"), ".DralaDor");
		FileUtils.deleteDirectory(home);
		// Serving the running version makes the first update check report that no update is
		// available.
		host = EssexTestSupport.startAppServer(DralaDor.appVersion);
		FileUtils.writeStringToFile(new File(home, "settings.json"),
				"{\"host\":\"" + host + "\"}", "UTF-8");
		window = start();
	}
	
	static BfmController start() throws Exception {
		// A Stage can only be made on the FX thread, so the whole start runs there.
		return onFx(new Callable<BfmController>() {
			public BfmController call() throws Exception {
				DralaDor program = new DralaDor();
				program.start(new Stage());
				return program.controller;
			}
		});
	}
	
	@BeforeEach
	public void setUp() throws Exception {
		
		a = file("a.txt", "one\n");
		b = file("b.csv", "x,y\n");
		c = file("sub/c.txt", "three\n");
		// A pdf in sub lets the folder drop test check that only allowed kinds come in.
		file("sub/d.pdf", "pdf");
		onFx(new Callable<Void>() {
			public Void call() {
				// Dialogs and list are reset so that one test's leftovers don't reach the next.
				window.dialogs.clear();
				button("clearList").fire();
				list().addFileToList(a);
				list().addFileToList(b);
				list().addFileToList(c);
				return null;
			}
		});
	}
	
	File file(String name, String content) throws Exception {
		File file = dir.resolve(name).toFile();
		FileUtils.writeStringToFile(file, content, "UTF-8");
		return file;
	}
	
	static EssexListView list() {
		return window.listView;
	}
	
	static Button button(String id) {
		return (Button) window.rootPane.lookup("#" + id);
	}
	
	static EssexDialogs dialogs() {
		return window.dialogs;
	}
	
	static String centerText(int index) {
		return ((Label) dialogs().getCenterVbox().getChildren().get(index))
				.getText();
	}
	
	static List<String> savedFiles() {
		List<String> names = new ArrayList<String>();
		// Reads the saved array rather than the list, so it shows what the change handler wrote.
		// Only names are kept, since the temp folder differs on each run.
		for (Object name : EssexApp.settings.getArray("files")) {
			names.add(new File(name.toString()).getName());
		}
		return names;
	}
	
	/**
	 * Collects the texts of visible cells for rows 0 to 3, after layout so that the cells exist.
	 * The result is padded with null up to the highest such row, so an empty row shows as null.
	 */
	static List<String> rowTexts() {
		list().layout();
		List<String> texts = new ArrayList<String>();
		for (Node node : list().lookupAll(".list-cell")) {
			ListCell<?> cell = (ListCell<?>) node;
			if (cell.getIndex() >= 0 && cell.getIndex() < 4 && cell.isVisible()) {
				while (texts.size() <= cell.getIndex()) {
					texts.add(null);
				}
				texts.set(cell.getIndex(), cell.getText());
			}
		}
		return texts;
	}
	
	@Test
	public void droppedFilesAndFoldersAreListedSavedAndBackAfterRestart()
			throws Exception {
		
		onFx(new Callable<Void>() {
			public Void call() {
				button("clearList").fire();
				// Fired with Event.fireEvent rather than a direct call, so whatever drop handler
				// the list has installed receives it. a.txt comes twice, and sub holds c.txt and
				// d.pdf.
				Event.fireEvent(list(), new DragEvent(list(), list(),
						DragEvent.DRAG_DROPPED, filesDragboard(Arrays.asList(
								a, dir.resolve("sub").toFile(), a)), 0, 0, 0, 0,
						TransferMode.COPY, null, list(), null));
				return null;
			}
		});
		// a.txt is listed once, and d.pdf is left out since pdf is not in allowedExtensions.
		assertEquals(Arrays.asList("a.txt", "c.txt"), savedFiles());
		
		// A second program start reads the saved list back, giving two rows.
		BfmController restarted = start();
		assertEquals(2, restarted.listView.getItems().size());
		// choose_dir is expected to be sub, the folder of c.txt.
		assertEquals(c.getParent(), EssexApp.settings.get("choose_dir"));
		window = restarted;
	}
	
	/** Selects the rows and drops them on the upper half of the target row. */
	static void dropRowsOn(final int index, final int... rows) throws Exception {
		
		onFx(new Callable<Void>() {
			public Void call() {
				list().layout();
				list().getSelectionModel().clearSelection();
				// The first index also appears in the rest, so it is selected twice; multiple
				// selection was set in onLoaded.
				list().getSelectionModel().selectIndices(rows[0], rows);
				// No drag is started here, so the rows to move are put directly into
				// EssexListCell's static selectedIndexes.
				EssexListCell.selectedIndexes = list().getSelectionModel()
						.getSelectedIndices();
				ListCell<?> target = null;
				// Finds the cell showing the target row; the layout call above makes sure cells
				// exist for all three rows.
				for (Node node : list().lookupAll(".list-cell")) {
					if (((ListCell<?>) node).getIndex() == index) {
						target = (ListCell<?>) node;
					}
				}
				// Unlike an outside drop, this one carries no files, uses LINK, names the list as
				// gesture source, and is fired at the cell.
				Event.fireEvent(target, new DragEvent(list(), target,
						DragEvent.DRAG_DROPPED, filesDragboard(new ArrayList<File>()), 0,
						0, 0, 0, TransferMode.LINK, list(), target, null));
				return null;
			}
		});
	}
	
	@Test
	public void rowDraggedOntoAnotherMovesAndIsSaved() throws Exception {
		
		// Row 0 (a.txt) is dropped on row 2 (c.txt), so a moves above c, giving b, a, c.
		dropRowsOn(2, 0);
		assertEquals(Arrays.asList("b.csv", "a.txt", "c.txt"), savedFiles());
		// rows from above and below the target, then the first row onto the second
		dropRowsOn(1, 0, 2);
		assertEquals(Arrays.asList("b.csv", "c.txt", "a.txt"), savedFiles());
		// b is dropped on c, directly below it, and the order is expected to stay b, c, a.
		dropRowsOn(1, 0);
		assertEquals(Arrays.asList("b.csv", "c.txt", "a.txt"), savedFiles());
	}
	
	@Test
	public void removeSelectedAndClearEmptyTheirRows() throws Exception {
		
		List<String> texts = onFx(new Callable<List<String>>() {
			public List<String> call() {
				// Each select call adds to the selection, since onLoaded set multiple mode.
				list().getSelectionModel().select(0);
				list().getSelectionModel().select(2);
				button("removeSelected").fire();
				List<String> texts = rowTexts();
				button("clearList").fire();
				texts.addAll(rowTexts());
				return texts;
			}
		});
		// Removing rows 0 and 2 leaves b.csv in row 0 and rows 1 to 3 empty. After clearing, all
		// four rows are empty: 4 + 4 entries.
		assertEquals(Arrays.asList("b.csv", null, null, null, null, null, null,
				null), texts);
		// The cleared list is saved too, as an empty array.
		assertEquals(0, EssexApp.settings.getArray("files").length());
	}
	
	@Test
	public void mergeWritesListedFilesInOrder() throws Exception {
		
		final File target = dir.resolve("merged.txt").toFile();
		onFx(new Callable<Void>() {
			public Void call() {
				// Called directly, which skips the save dialog of onMerge.
				window.mergeFiles(target);
				return null;
			}
		});
		// The bytes are copied in list order with nothing between the files: one\n, then x,y\n,
		// then three\n.
		assertEquals("one\nx,y\nthree\n", FileUtils.readFileToString(target,
				"UTF-8"));
		// A count of 3 and the target path fill {0} and {1} of the default text.
		assertEquals("3 files merged into " + target.getPath(), centerText(0));
	}
	
	@Test
	public void registerShowsRefusalAndCancelCloses() throws Exception {
		
		onFx(new Callable<Void>() {
			public Void call() {
				// onRegister shows the input with the saved key and puts in an OK handler that
				// activates the typed key. The server refuses it with status invalid.
				button("register").fire();
				dialogs().licenseTextField.setText("KEY-1");
				dialogs().getButtonOk().getOnMouseClicked().handle(null);
				assertEquals("Error", dialogs().getLabelTop().getText());
				assertEquals("Activation failed, status: invalid", centerText(0));
				dialogs().getButtonOk().getOnMouseClicked().handle(null);
				
				button("register").fire();
				// While the input shows, the button behind the dialog is disabled.
				assertTrue(button("register").isDisabled());
				dialogs().getButtonCancel().getOnMouseClicked().handle(null);
				assertTrue(!dialogs().dialogPane.isVisible()
						&& !button("register").isDisabled());
				return null;
			}
		});
		// The refused key is not saved.
		assertNull(EssexApp.settings.get("license"));
	}
	
	@Test
	public void checkForUpdatesTellsLatestOtherOrFailure() throws Exception {
		
		// A second server answering 9.9, a version other than the running one.
		final String other = EssexTestSupport.startAppServer("9.9");
		onFx(new Callable<Void>() {
			public Void call() {
				button("checkUpdates").fire();
				assertEquals("No updates available.", centerText(0));
				dialogs().getButtonOk().getOnMouseClicked().handle(null);
				
				EssexLicense.getInstance().host = other;
				button("checkUpdates").fire();
				// The program's appName is expected to be Bulk File Merger.
				assertEquals("Version 9.9 of Bulk File Merger is available.",
						centerText(0));
				dialogs().getButtonOk().getOnMouseClicked().handle(null);
				
				// No server is expected here, so getLatestVersion gives null and an error dialog
				// shows.
				EssexLicense.getInstance().host = "http://127.0.0.1:1";
				button("checkUpdates").fire();
				assertEquals("Error", dialogs().getLabelTop().getText());
				// The shared licence is pointed back at the first server for the tests that
				// follow.
				EssexLicense.getInstance().host = host;
				return null;
			}
		});
	}
	
	@Test
	public void debugInformationNamesTheLog() throws Exception {
		
		String info = onFx(new Callable<String>() {
			public String call() {
				button("debugInfo").fire();
				// The debug text sits in a TextArea at centre index 0.
				return ((TextArea) dialogs().getCenterVbox().getChildren().get(0))
						.getText();
			}
		});
		assertTrue(info.contains("log:" + EssexApp.logPath));
		assertTrue(info.contains("app: Bulk File Merger\n"));
	}
	
}
