/*
 * Starts the JavaFX desktop window: it registers the app's name, version, signature and working
 * folder with EssexApp before calling its init, loads the layout from Bfm.fxml, then sizes and
 * centers the stage from the primary screen's visible bounds and hands the scene and stage to the
 * controller once shown.
 */
package dralador;

import com.syrevio.core.EssexApp;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class DralaDor extends Application {

    /**
     * Fractions of the screen's visible width and height used for the window size.
     */
    public static double widthPercentage = 0.41;
    public static double widthSmallScreenPerc = 0.6;
    public static double heightPercentage = 0.7;

    public static String appName = "Bulk File Merger";
    public static String appDetailName = "Bulk File Merger - Standard version";
    public static String appVersion = "3.4";

    /** Controller of the shown window. */
    public BfmController controller;


    @Override
    public void start(Stage primaryStage) throws Exception {

        EssexApp.appName = appName;
        EssexApp.appDetailName = appDetailName;
        EssexApp.appVersion = appVersion;
        EssexApp.appSignature = "YOUR_APP_SIGNATURE";
        // Working folder is the filesystem path of the jar or class directory this class was
        // loaded from.
        EssexApp.appWorkingFolder = DralaDor.class.getProtectionDomain().getCodeSource().getLocation().getPath();

        EssexApp.init("DralaDor");


        FXMLLoader loader = new FXMLLoader(getClass().getResource("Bfm.fxml"));

        Parent root = loader.load();
        controller = loader.getController();


        // Use a wider window share on smaller screens
        Rectangle2D screen = Screen.getPrimary().getVisualBounds();
        // Screens narrower than 1441 px overwrite the width share with 0.6, so 1366 px gives about
        // 820 px instead of 560.
        if (screen.getWidth() < 1441) widthPercentage = widthSmallScreenPerc;
        Double width = screen.getWidth() * widthPercentage;
        Double height = screen.getHeight() * heightPercentage;
        // Centers the window, e.g. (1920 - 787.2) / 2 = 566.4.
        Double xPos = (screen.getWidth() - width) / 2;
        Double yPos = (screen.getHeight() - height) / 2;


        Scene scene = new Scene(root, width.intValue(), height.intValue());
        // The minimum size equals the initial size, so the window can grow but never shrink.
        primaryStage.setMinWidth(width.intValue());
        primaryStage.setMinHeight(height.intValue());
        primaryStage.setX(xPos);
        primaryStage.setY(yPos);
        primaryStage.setTitle(appName);
        primaryStage.getIcons().add(new Image("resources/128.png"));
        scene.getStylesheets().add("resources/style.css");
        primaryStage.setScene(scene);
        primaryStage.show();

        controller.onLoaded(scene, primaryStage);
    }


    public static void main(String[] args) {
        launch(args);
    }
}
