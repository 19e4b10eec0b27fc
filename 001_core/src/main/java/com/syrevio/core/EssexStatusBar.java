/*
 * Shows a small bottom-left label in the given AnchorPane with license status and JVM heap use,
 * refreshed by a repeating timeline. The constructor fills the label once, adds it to the pane and
 * then starts the timer, so text appears before the first tick.
 */
package com.syrevio.core;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Font;
import javafx.util.Duration;

public class EssexStatusBar
{
	private Label label = new Label();
	/**
	 * Seconds between refreshes, read only when activateTimer builds the timeline, so later
	 * changes do not alter a running bar.
	 */
	public Integer interval = 2;
	
	public EssexStatusBar(AnchorPane rootPane)
	{
		Font defaultFont = Font.getDefault();
		label.setText( getData() );
		label.setFont( Font.font(defaultFont.getName(), 8) );
		AnchorPane.setBottomAnchor(label, 0d);
		AnchorPane.setLeftAnchor(label, 0d);

		rootPane.getChildren().add(label);
		activateTimer();
	}
	
	private void activateTimer()
	{
		// A single key frame at interval seconds, repeated with INDEFINITE cycles, gives one
		// refresh per period.
		Timeline worker = new Timeline(new KeyFrame(Duration.seconds(interval), new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				label.setText( getData() );
			}
		}));
		worker.setCycleCount( Animation.INDEFINITE );
		worker.play();
	}
	
	private String getData()
	{
		String val="";
		if( EssexLicense.getInstance().isActivated() )
			val+= EssexLanguageBroker.getText("sys.barStatus", "Status: {0}", new Object[]{"Active"})+"; ";

		long total = Runtime.getRuntime().totalMemory();
		// Used heap is total minus free, and integer division by 1024*1024 truncates, so
		// 157,286,400 bytes shows as 150M.
		long mem_usage = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

		val+= EssexLanguageBroker.getText("sys.barMemory", "{0}M of {1}M; ", new Long[]{
			mem_usage/(1024*1024),
			total/(1024*1024)
		});
		
		return val;
	}
}
