package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

// A loader whose first resource can't be read reports it, and Parar ends the MIDlet.
public class LoaderTest {
    @Test
    public void aResourceThatCannotBeReadShowsTheErrorThenStopEnds() throws Exception {
        File image = new File ( LoaderTest.class.getResource ( "/1.png" ).toURI() );
        File hidden = new File ( image.getPath() + ".hidden" );
        assertTrue ( image.renameTo ( hidden ) );
        try {
            Phone.start();
            Phone.waitFor ( "Error Inicial" );
        } finally {
            hidden.renameTo ( image );
        }
        Phone.command ( Phone.game.stopCommand );
        Phone.waitForTheEnd();
    }
}
