/*
 * Makes list cells both drag sources and drop targets, so the selected items of a list view can be
 * moved by a LINK drag. init must be called with the list's items so that each index change
 * installs the drag handlers. The handlers are installed only while the index points at an
 * existing item. The static fields are shared by all cells. listView must be set before any drag,
 * and selectedIndexes is filled from its selection when a drag starts, then read by the target
 * cell on drag over and on drop.
 */
package com.syrevio.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.ListCell;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

/**
 * Allows drag and drop in list view.
 */
@SuppressWarnings({ "rawtypes" })
public class EssexListCell extends ListCell implements ChangeListener<Number> {
	
	public static DataFormat dataFormat = new DataFormat("cell");
	public static EssexListView listView;
	private ObservableList items;
	public static List<Integer> selectedIndexes;
	// Set on drag over and read on drop; true means the items go after the last row instead of
	// before this row.
	public boolean dropElmAsListLast = false;
	public static String styleOnDragOverTop = "-fx-border-color: blue transparent transparent transparent; -fx-border-width: 2px;";
	public static String styleOnDragOverBottom = "-fx-border-color: transparent transparent blue transparent; -fx-border-width: 2px;";
	public static String styleOnDragOverClear = "-fx-border-color: transparent transparent transparent transparent;";
	
	@SuppressWarnings("unchecked")
	public void init(ObservableList itms) {
		this.items = itms;
		indexProperty().addListener(this);
	}
	
	@Override
	public void changed(ObservableValue<? extends Number> observable, Number oldIndex, Number newIndex) {
		
		if (this.getIndex() < items.size()) {
			
			setOnDragExited(new EventHandler<DragEvent>() {
				public void handle(DragEvent evt) {
					setStyle(styleOnDragOverClear);
				}
			});
			
			setOnDragOver(new EventHandler<DragEvent>() {
				public void handle(DragEvent evt) {
					
					// Accepts only drags whose source is an EssexListView with at least one
					// selected row, and never onto one of the dragged rows.
					if ((evt.getGestureSource() instanceof EssexListView) == true 
							&& evt.getTransferMode() == TransferMode.LINK
							&& selectedIndexes.size() > 0
							&& selectedIndexes.contains(getIndex()) == false) {
						
						// For a 20 px high last row, a pointer at y 14 is below the 10 px
						// midpoint, so this is true and a bottom border is shown; every other row
						// and position gets a top border.
						dropElmAsListLast = evt.getY() > getHeight() / 2
								&& getIndex() == items.size() - 1;
						
						if (dropElmAsListLast == true) {
							setStyle(styleOnDragOverBottom);
						}
						else {
							setStyle(styleOnDragOverTop);
						}
						
						evt.acceptTransferModes(TransferMode.LINK);
					}
				}
			});
			
			setOnDragDropped(new EventHandler<DragEvent>() {
				@SuppressWarnings("unchecked")
				public void handle(DragEvent dragEvent) {
					
					if ((dragEvent.getGestureSource() instanceof EssexListView) == true && 
							dragEvent.getAcceptedTransferMode() == TransferMode.LINK
							&& selectedIndexes.size() > 0
							&& selectedIndexes.contains(getIndex()) == false) {
						
						// dropped over index
						Integer index = getIndex();	
						
						// first selected index, used as start for the search of the topmost one
						Integer firstIndex = selectedIndexes.get(0);
						
						// all selected elements 
						List<EssexListCellVal> values = new ArrayList<EssexListCellVal>();
						// Values are collected before the list changes, because each removal
						// shifts indices and the moves below therefore work by value.
						for (Integer selectedIndex : selectedIndexes) {
							values.add((EssexListCellVal) items.get(selectedIndex));
						}
						
						/*
						 *   -    -  items keep same order
						 *   |    -  items move reverse
						 *  top   |
						 *       bot
						 *      
						 *   -    -   
						 *   |     - 
						 *   |     |
						 *   |    top        
						 *  bot    -
						 *   -     -  
						 */
						
						int minElm = firstIndex;
						// minElm is the topmost selected index; comparing it with the drop index
						// decides whether the block moves down or up.
						for (Integer i : selectedIndexes) {
							if (i < minElm) {
								minElm = i;							
							}
						}
						
						if (minElm <= index && dropElmAsListLast != true) {
							
							// row dropped over, none for an empty row below the last
							Object target = index < items.size() ? items.get(index) : null;
							// Moving down, each value goes just before target, whose position is
							// looked up again after every removal. In A B C D E with A and B
							// dropped on D this gives B C A D E, then C A B D E. With no item at
							// index, the values are appended.
							for (EssexListCellVal val : values) {
								
								items.remove(val);
								items.add(target != null ? items.indexOf(target) : items.size(), val);
							}
						}						
						else {
							
							if (minElm > index) {
								// Reversed because repeated inserts at one index would otherwise
								// invert the order. D and E dropped on B in A B C D E give A E B C
								// D, then A D E B C. After the last row, A and B in A B C D E give
								// B C D E A, then C D E A B.
								Collections.reverse(values);
							}
							
							for (EssexListCellVal val : values) {
								
								items.remove(val);
								items.add(index, val);
							}
						}
						
						listView.onListReorder();
						listView.getSelectionModel().clearSelection();
					}
				}
			});
			
			setOnDragDetected(new EventHandler<MouseEvent>() {
				public void handle(MouseEvent event) {
					
					// The drag starts on the owning list view, so the gesture source checked above
					// is that view and not this cell.
					Dragboard db = getListView().startDragAndDrop(TransferMode.LINK);
					
					selectedIndexes = listView.getSelectionModel()
							.getSelectedIndices();
					
					ClipboardContent content = new ClipboardContent();
					// Puts the index of the cell where the drag began on the dragboard under
					// dataFormat.
					content.put(dataFormat, getIndex());
					
					db.setContent(content);
					
					event.consume();
				}
			});
		}
	}
	
}
