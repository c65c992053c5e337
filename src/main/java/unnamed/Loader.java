package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import com.ixvovio.game.GameMIDletDRV;

// The loader: shows the start screen, loads the numbered images of the jar (/1.png, /2.png) and
// tells the MIDlet when it is done.
public final class Loader implements Runnable {
    private final GameMIDletDRV midlet;
    private final Hashtable images = new Hashtable();
    private Form form;
    private String url;

    public Loader ( GameMIDletDRV midlet ) {
        this.midlet = midlet;
    }

    public void show ( String text, Image image, String url ) {
        this.url = url;
        form = new Form ( "" );
        form.append ( text );
        if ( image != null ) {
            form.append ( image );
        }
        GameMIDletDRV.display.setCurrent ( form );
    }

    public void start() {
        new Thread ( this ).start();
    }

    public void run() {
        loadImages ( 1, 1 );
        Image image = image ( 1 );
        if ( image == null ) {
            // any status but 0 to 4 shows "Error Inicial"
            midlet.onLoaded ( -1, url );
            return;
        }
        form.append ( image );
        midlet.onLoaded ( 0, url );
    }

    public void loadImages ( int count, int first ) {
        for ( int n = first; n < first + count; n++ ) {
            try {
                images.put ( new Integer ( n ), Image.createImage ( "/" + n + ".png" ) );
            } catch ( Exception e ) {
                // a resource that can't be read stays out, and image ( n ) returns null for it
            }
        }
    }

    public void dropImages ( int count, int first ) {
        for ( int n = first; n < first + count; n++ ) {
            images.remove ( new Integer ( n ) );
        }
    }

    public Image image ( int n ) {
        return ( Image ) images.get ( new Integer ( n ) );
    }
}
