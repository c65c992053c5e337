package unnamed;

import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.ixvovio.game.GameMIDletDRV;

// Starts the MIDlet once in MicroEmulator's headless host and acts as its user: it reads the
// screen, picks list items, gives commands and presses keys, each through the host's display.
final class Phone {
    /**
     * One MIDlet for every test in the run; once set, start is not called again.
     */
    static GameMIDletDRV game;
    static long startedAt;
    static long menuAt;
    /**
     * Set when the world showed its splash image at some poll before the main menu.
     */
    static boolean splashSeen;

    static GameMIDletDRV start() {
        // The host runs with no screen, so AWT must not look for one.
        System.setProperty ( "java.awt.headless", "true" );
        startedAt = System.currentTimeMillis();
        // With the system class loader, GameMIDletDRV is the class the tests use, so the cast
        // below and the reads of its static display work.
        Headless.main ( new String[] { "--appclassloader", "system", GameMIDletDRV.class.getName() } );
        waitUntil ( "the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDletDRV );
        game = ( GameMIDletDRV ) MIDletBridge.getCurrentMIDlet();
        return game;
    }

    // The main menu: the first time after the start, then from wherever the last test stopped,
    // the next game loading afresh.
    static void mainMenu() {
        if ( game == null ) {
            start();
            waitUntil ( "the main menu", () -> {
                // Checked on each poll, since the splash is shown only until the MIDlet moves on
                // to the main menu.
                splashSeen |= ( game.world != null ) && ( screen() == game.world ) && ( game.world.splash != null );
                return text().contains ( "Como Jugar" );
            } );
            menuAt = System.currentTimeMillis();
        } else if ( !text().equals ( String.join ( "\n", Labels.mainMenu ) + "\n" ) ) {
            // On the event thread, so that unloading and setState run between two of the MIDlet's
            // events.
            serially ( () -> {
                game.world.unload();
                game.setState ( 1 );
            } );
            waitFor ( "Como Jugar" );
        }
    }

    static void waitForTheEnd() {
        waitUntil ( "the MIDlet to end", () -> !( MIDletBridge.getCurrentMIDlet() instanceof GameMIDletDRV ) );
    }

    static Displayable screen() {
        // Null until the MIDlet has set its display.
        return GameMIDletDRV.display == null ? null : GameMIDletDRV.display.getCurrent();
    }

    // the title and the text of the screen, a line each
    static String text() {
        Displayable screen = screen();
        StringBuilder text = new StringBuilder();
        if ( screen != null && screen.getTitle() != null ) {
            text.append ( screen.getTitle() ).append ( '\n' );
        }
        if ( screen instanceof List ) {
            for ( int i = 0; i < ( ( List ) screen ).size(); i++ ) {
                text.append ( ( ( List ) screen ).getString ( i ) ).append ( '\n' );
            }
        } else if ( screen instanceof Form ) {
            for ( int i = 0; i < ( ( Form ) screen ).size(); i++ ) {
                // Only StringItems give text, as Form.append of a String makes one; images add
                // nothing.
                if ( ( ( Form ) screen ).get ( i ) instanceof StringItem ) {
                    text.append ( ( ( StringItem ) ( ( Form ) screen ).get ( i ) ).getText() ).append ( '\n' );
                }
            }
        }
        return text.toString();
    }

    static void waitFor ( String text ) {
        waitUntil ( "\"" + text + "\" on screen", () -> text().contains ( text ) );
    }

    static void waitForGame() {
        // The world must be current and its thread running, which happens only after the
        // briefing's OK.
        waitUntil ( "the game screen", () -> ( screen() == game.world ) && !game.world.stopped );
    }

    static void waitUntil ( String what, BooleanSupplier condition ) {
        // After 15 seconds the test fails and shows what the screen held.
        long end = System.currentTimeMillis() + 15000;
        while ( !condition.getAsBoolean() ) {
            if ( System.currentTimeMillis() > end ) {
                fail ( "waited for " + what + "; the screen shows:\n" + text() );
            }
            sleep ( 20 );
        }
    }

    // From a menu item through the Guia Rapida and the mission's briefing to the game screen.
    static void play ( String label, int mission ) {
        pick ( label );
        waitFor ( "Para cambiar el modo del manejo: *" );
        // The first OK closes the Guia Rapida, the second the briefing.
        command ( game.okCommand );
        waitFor ( MissionTexts.get ( mission ) );
        command ( game.okCommand );
        waitForGame();
    }

    static void pick ( String label ) {
        waitFor ( label );
        // A ClassCastException here means the label was found on a screen that is not a List.
        List list = ( List ) screen();
        for ( int i = 0; i < list.size(); i++ ) {
            if ( list.getString ( i ).equals ( label ) ) {
                list.setSelectedIndex ( i, true );
            }
        }
        // SELECT_COMMAND is what an implicit List sends, and the MIDlet reads the selected index.
        command ( List.SELECT_COMMAND );
    }

    // Commands are events: they run on the host's event thread, as a phone's keys do.
    static void command ( Command command ) {
        // Taken now, so the command goes to the screen shown when it was given, even if another is
        // current by the time the event thread runs it.
        Displayable screen = screen();
        serially ( () -> display().commandAction ( command, screen ) );
    }

    static void press ( int keyCode ) {
        display().keyPressed ( keyCode );
        // The release clears only keysHeld; keysPressed keeps the bit until the next frame's step
        // reads it, so a tap is still seen.
        display().keyReleased ( keyCode );
    }

    static void hold ( int keyCode ) {
        // Stays down until release; the world's step reads it on every frame.
        display().keyPressed ( keyCode );
    }

    static void release ( int keyCode ) {
        display().keyReleased ( keyCode );
    }

    // runs the action on the host's event thread and waits for it
    static void serially ( Runnable action ) {
        CountDownLatch done = new CountDownLatch ( 1 );
        GameMIDletDRV.display.callSerially ( () -> {
            action.run();
            done.countDown();
        } );
        try {
            // Waits at most five seconds and then returns whether or not the action has finished.
            done.await ( 5, TimeUnit.SECONDS );
        } catch ( InterruptedException e ) {
            throw new RuntimeException ( e );
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void sleep ( long millis ) {
        try {
            Thread.sleep ( millis );
        } catch ( InterruptedException e ) {
            throw new RuntimeException ( e );
        }
    }
}
