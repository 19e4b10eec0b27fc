/*
 * Tests EssexListView outside any window: dropping files and folders, the extension filter,
 * removal, clearing, and the file list kept in settings. The files live in a JUnit temp folder:
 * a.txt, b.txt, d.pdf, a name containing + and %, and sub/c.csv. The list allows only txt and csv.
 */
package com.syrevio.core;

import static com.syrevio.core.EssexTestSupport.filesDragboard;
import static com.syrevio.core.EssexTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.scene.control.SelectionMode;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EssexListViewTest {
	
	@TempDir
	Path dir;
	
	File a, b, pdf, sub, c, plus;
	
	@BeforeEach
	public void setUp() throws Exception {
		// FX controls and drag events need the toolkit running, even in tests that never call
		// onFx.
		EssexTestSupport.startFx();
		EssexTestSupport.initApp("ListTest");
		a = file("a.txt");
		b = file("b.txt");
		pdf = file("d.pdf");
		// The + and % in this name must come back unchanged, both in the listed path and in
		// choose_dir.
		plus = file("e+f 100%.txt");
		sub = dir.resolve("sub").toFile();
		c = new File(sub, "c.csv");
		FileUtils.writeStringToFile(c, "c", "UTF-8");
	}
	
	File file(String name) throws Exception {
		File file = dir.resolve(name).toFile();
		FileUtils.writeStringToFile(file, name, "UTF-8");
		return file;
	}
	
	static EssexListView newList() {
		EssexListView list = new EssexListView();
		list.setAllowedExtensions(new String[] { "txt", "csv" });
		return list;
	}
	
	static List<String> names(EssexListView list) {
		List<String> names = new ArrayList<String>();
		for (Object item : list.getItems()) {
			names.add(((EssexListCellVal) item).getFullName());
		}
		return names;
	}
	
	/**
	 * Uses the list as event source, target and gesture target, with no gesture source, as for
	 * files dragged in from outside the program; the dragboard holds the files.
	 */
	static DragEvent drop(EssexListView list, File... files) {
		return new DragEvent(list, list, DragEvent.DRAG_DROPPED,
				filesDragboard(Arrays.asList(files)), 0, 0, 0, 0, TransferMode.COPY,
				null, list, null);
	}
	
	@Test
	public void dropAddsAllowedFilesAndFolderContentOnce() throws Exception {
		
		final EssexListView list = newList();
		final List<EssexListView> changes = new ArrayList<EssexListView>();
		list.setOnFilesListChange(new EssexListEvent() {
			public void call(EssexListView listView) {
				changes.add(listView);
			}
		});
		onFx(new Callable<Void>() {
			public Void call() {
				// First drop: a.txt is listed, d.pdf is skipped by its extension, and the folder
				// sub brings in c.csv. Second drop: a.txt is already listed, so only the + % file
				// is added.
				list.onDragDropped(drop(list, a, pdf, sub));
				list.onDragDropped(drop(list, a, plus));
				return null;
			}
		});
		assertEquals(Arrays.asList(a.getPath(), c.getPath(), plus.getPath()),
				names(list));
		// Three change calls are expected, matching the three entries added rather than the two
		// drops.
		assertEquals(3, changes.size());
		// choose_dir is expected to hold the folder of the last file added.
		assertEquals(plus.getParent(), EssexApp.settings.get("choose_dir"));
		
		// A folder holding allowed files is accepted, while the empty folder below is refused; the
		// upper-case a.TXT is refused too.
		assertTrue(list.isFileDragable(dir.toFile()));
		assertFalse(list.isFileDragable(pdf));
		assertFalse(list.isFileDragable(new File(dir.toFile(), "a.TXT")));
		File empty = dir.resolve("empty").toFile();
		empty.mkdirs();
		assertFalse(list.isFileDragable(empty));
	}
	
	@Test
	public void removeSelectedAndClearEmptyTheSavedList() throws Exception {
		
		EssexListView list = newList();
		// Multiple mode is needed for selectIndices to keep both rows 0 and 2 selected.
		list.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		list.addFileToList(a);
		list.addFileToList(b);
		list.addFileToList(c);
		list.getSelectionModel().selectIndices(0, 2);
		list.removeSelected();
		assertEquals(Arrays.asList(b.getPath()), names(list));
		
		list.cleanUp();
		assertEquals(0, list.getItems().size());
		// After cleanUp, settings hold an empty files array rather than no key, since length() is
		// called on it.
		assertEquals(0, EssexApp.settings.getArray("files").length());
	}
	
	@Test
	public void savedListLoadsBackWithoutMissingFiles() throws Exception {
		
		EssexListView list = newList();
		list.addFileToList(a);
		list.addFileToList(b);
		// The list is saved before b.txt is deleted, so the saved array still names b.
		list.saveListInSettings();
		assertTrue(b.delete());
		
		// Unlike initApp, init keeps the home folder and reads settings.json back from disk into a
		// new EssexSettings.
		EssexApp.init("ListTest");
		EssexListView loaded = newList();
		loaded.loadListFromSettings();
		// b.txt no longer exists, so it is left out when loading.
		assertEquals(Arrays.asList(a.getPath()), names(loaded));
	}
	
}
