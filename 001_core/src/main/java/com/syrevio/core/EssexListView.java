/*
 * Keeps a list of files dropped onto a JavaFX list view, filtering them by the extensions in
 * allowedExtensions and expanding dropped folders into every matching file beneath them. The
 * constructor installs the cell factory and the drag handlers. Drag-over only decides whether to
 * offer a copy, while drop walks the dropped entries and passes each accepted file to
 * addFileToList. filesListData is the backing list handed to every cell, and changes are reported
 * to the single onFilesListChange listener when one is set. The file list and the last folder are
 * kept in EssexApp.settings under "files" and "choose_dir".
 */
package com.syrevio.core;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.util.Callback;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.json.JSONArray;
import org.json.JSONException;

public class EssexListView extends ListView
{
	//This is container for stuff
	public final ObservableList filesListData = FXCollections.observableArrayList();
	/**
	 * Must be set before any drag or drop reaches the list, since both the regex and the extension
	 * loop in isFileDragable read it.
	 */
	public String []allowedExtensions;
	/**
	 * Static and read only in setDefaultEvents, so it must be changed before a list view is
	 * constructed for the change to take effect.
	 */
	public static boolean enableCellFactory = true;
    
    //events
    EssexListEvent onFilesListChange;
    
	public EssexListView()
	{
		super();
		//default events
		setDefaultEvents();
	}
	
	public void setAllowedExtensions(String []exts)
	{
		this.allowedExtensions = exts;
	}
	
	public void setOnFilesListChange(EssexListEvent evt)
	{
		onFilesListChange = evt;
	}
    
	public void setDefaultEvents()
	{
		// This is a static field, so cells of every instance see whichever list view ran this
		// last.
		EssexListCell.listView = this;
		if( enableCellFactory )
		{
			setCellFactory(new Callback<ListView, ListCell>() 
	        {
	            @Override
	            public ListCell call(ListView listView)
	            { 
	            	EssexListCell cell = new EssexListCell()
            		{
        				@Override
        				public void updateItem(Object item, boolean empty)
            			{
            				super.updateItem(item, empty);
            				 // Empty cells arrive with a null item and lose the text of their old item.
            				 setText( item != null ? item.toString() : null );
            			}
            		};
            		// Each cell is given the same backing list.
            		cell.init(filesListData);
	                return cell;
	            }
	        });
		}
		
		
		setOnDragOver(new EventHandler<DragEvent>()
		{
			@Override
			public void handle(DragEvent event)
			{
				onDragOver( event );
			}
		});
		setOnDragDropped(new EventHandler<DragEvent>()
		{
			@Override
			public void handle(DragEvent event)
			{
				onDragDropped( event );
			}
		});
	}
	
	public void onDragOver(DragEvent event)
	{
		Dragboard db = event.getDragboard();
		if( db.hasFiles() )
		{
	       	for (File file : db.getFiles())
	       	{
	       		// The dragboard holds real paths: they are checked and added as they are.
	       		File nFile = file.getAbsoluteFile();
	       		// One accepted entry is enough to offer a copy for the whole drag, and for folders
	       		// this walks the whole tree on every drag-over event.
	       		if( isFileDragable( nFile ) )
	       			event.acceptTransferModes(TransferMode.COPY);
	       	}
		}
		else
			event.consume();
	}
	
	public void onDragDropped(DragEvent event)
	{
		Dragboard db = event.getDragboard();
		if( db.hasFiles() )
		{
	       	for (File file : db.getFiles())
	       	{
	       		File nFile = file.getAbsoluteFile();
	       		if( isFileDragable( nFile ) )
	       		{
	       			if( nFile.isDirectory() )
	       			{
	       				// This is a recursive walk: the directory filter lets it descend into
	       				// every subfolder, while the regex keeps only names ending in an allowed
	       				// extension. For example, {"mp3","wav"} gives ".+\.(mp3|wav)$", so "a.mp3"
	       				// passes and ".mp3" does not.
	       				Collection<File> files = FileUtils.listFiles(
	       					nFile,
	       					new RegexFileFilter(".+\\.("+EssexApp.strJoin(allowedExtensions, "|")+")$"),
	       				    DirectoryFileFilter.DIRECTORY
	       				);
	       				
	       				for(File f: files ) 
	       				{
	       					addFileToList( f );
	       				}
	       			}
	       			else
	       				addFileToList( nFile );
	       		}
	       	}
		}
		
		// The drop is reported complete even when no entry was accepted.
		event.setDropCompleted(true);
        event.consume(); 
	}
	
	public boolean isFileDragable(File file)
	{
		// A folder counts as draggable only if at least one allowed file exists somewhere below
		// it.
		if( file.isDirectory() )
		{
			Collection<File> files = FileUtils.listFiles(
				file,
				new RegexFileFilter(".+\\.("+EssexApp.strJoin(allowedExtensions, "|")+")$"),
			    DirectoryFileFilter.DIRECTORY
			);
			if( files.size() > 0 )
				return true;
			else
				return false;
		}
		else
		{
			// The extracted extension is compared with equals against each allowed extension.
			String ext = EssexApp.getExtension( file.getName() );
			for(String extension:allowedExtensions)
			{
				if( extension.equals(ext) )
					return true;
			}
			return false;
		}
	}
	
	/**
	 * Only notifies the listener and leaves the data untouched.
	 */
	public void onListReorder()
	{
		if( onFilesListChange != null )
			onFilesListChange.call(this);
	}
	
	/**
	 * remove selected items from list
	 * */
	public void removeSelected()
	{
		// The selection is copied first, because removing items changes the live selected-items
		// list that removeAll would otherwise be reading.
		ObservableList<?> selectedElms = FXCollections.observableArrayList( getSelectionModel().getSelectedItems() );
		if( selectedElms.size() > 0 )
		{
			getItems().removeAll( selectedElms );
			getSelectionModel().clearSelection();
			
			if( onFilesListChange != null )
					onFilesListChange.call(this);
		}
	}
	
	/**
	 * add file to list if it isn't already
	 * */
	public void addFileToList(File file)
	{
		Iterator<EssexListCellVal> i = filesListData.iterator();
		
		while(i.hasNext())
		{
			EssexListCellVal item = i.next();
			String name = item.getFullName();
			// The duplicate check is a linear scan over full names, so adding n files costs about
			// n squared comparisons.
			if( name.equals( file.toString() ) )
				return;
		}
		filesListData.add(new EssexListCellVal( file ));
		// Re-binds the view to the backing list, which matters after cleanUp has left it showing a
		// separate empty list.
		setItems(filesListData);
		
		//remember parentFile as default dir
		String dir = file.getParentFile().toString();
		// The setting is written only when the folder differs from the stored one.
		String current_dir = EssexApp.settings.get("choose_dir");
		if( !dir.equals( current_dir ) )
			EssexApp.settings.set("choose_dir", dir );
		
		// Fires once per newly added file, so a folder drop of ten new files notifies ten times,
		// while duplicates return early and do not notify.
		if( onFilesListChange != null )
			onFilesListChange.call(this);
	}
	
	/**
	 * reset list
	 * */
	public void cleanUp()
	{
		// A fresh empty list is shown instead of filesListData, so later additions must call
		// setItems again, which addFileToList does.
		ObservableList empty = FXCollections.observableArrayList();
		filesListData.clear();
		setItems( empty );
		// Saves from getItems(), so the stored "files" array becomes empty.
		saveListInSettings();
		
		if( onFilesListChange != null )
			onFilesListChange.call(this);
	}
	
	/**
	 * save all items from list in settings
	 * */
	public void saveListInSettings()
	{
		ObservableList items = getItems();
		JSONArray list = new JSONArray();
		for(Object item:items)
		{
			// Every item must be an EssexListCellVal, since any other item type would fail this
			// cast.
			EssexListCellVal cell = (EssexListCellVal) item;
			// Only the full path string is stored for each item, in list order.
			list.put( cell.getFullName() );
		}
		EssexApp.settings.set("files", list );
	}
	
	/**
	 * load in list items from settings
	 * */
	public void loadListFromSettings()
	{
		JSONArray files = EssexApp.settings.getArray("files");
		if( files != null )
		{
			for(int i=0;i<files.length();i++)
			{
				try 
				{
					String name = files.get(i).toString();
					File file = new File( name );
					// Entries that no longer exist or are now folders are logged and skipped. Each
					// accepted file goes through addFileToList, which also fires the listener and
					// may update "choose_dir".
					if( file.exists() && !file.isDirectory() )
						addFileToList( file );
					else
						EssexApp.logger.error("Bad file loaded from settings, it doesn't exist or is directory... skipping... "+file.toString());
				} 
				catch (JSONException e) 
				{
					EssexApp.logger.error("Cannot find index in settings files list: "+i);
				}
			}
		}
	}
}
