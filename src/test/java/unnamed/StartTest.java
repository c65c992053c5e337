/*
 * Checks, through the Phone helper, what a first start leaves behind and how the main menu's
 * records screen and its two text screens behave. Each test begins at the main menu reached by
 * Phone.mainMenu, then picks entries, waits for screen text and sends the game's commands.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The start, the records and the two texts of the main menu.
public class StartTest {
    @Before
    public void mainMenu() {
        Phone.mainMenu();
    }

    @Test
    public void aFirstStartShowsTheSplashThenTheMainMenuAndWritesTheSaveStore() {
        assertTrue ( Phone.splashSeen );
        // The main menu shows no sooner than 3000 after the start, in whatever units Phone keeps
        // startedAt and menuAt.
        assertTrue ( Phone.menuAt - Phone.startedAt >= 3000 );
        assertEquals ( "Encubierto\nJuegos de Conducir\nRecords\nOpciones\nSobre Este Juego\nComo Jugar\n", Phone.text() );
        // A first start leaves record 1 of the s.dat store holding four bytes, each set to 1.
        assertArrayEquals ( new byte[] { 1, 1, 1, 1 }, GameState.readRecord ( "s.dat", 1 ) );
    }

    @Test
    public void recordsShowTheFiveDefaultScores() {
        Phone.pick ( "Records" );
        Phone.waitFor ( "High Scores" );
        // Five default rows, each the name XXX, score 0 and a dashed separator; the screen text
        // ends with one more newline.
        StringBuilder records = new StringBuilder ( "High Scores\n" );
        for ( int i = 0; i < 5; i++ ) {
            records.append ( "XXX\n0\n----------\n" );
        }
        assertEquals ( records + "\n", Phone.text() );
        // OK leaves the records, and the Como Jugar entry showing again confirms the main menu is
        // back.
        Phone.command ( Phone.game.okCommand );
        Phone.waitFor ( "Como Jugar" );
    }

    @Test
    public void theTwoTextsShowAndGoBack() {
        Phone.pick ( "Sobre Este Juego" );
        Phone.waitFor ( "Desarrollado y publicado" );
        Phone.command ( Phone.game.backCommand );
        Phone.pick ( "Como Jugar" );
        Phone.waitFor ( "Tu mision: encontrar" );
        Phone.command ( Phone.game.okCommand );
        Phone.waitFor ( "Encubierto\nJuegos de Conducir" );
    }
}
