/*
 * Plays the undercover game through the Phone helper and checks its two missions, the saved game
 * in record 4 of s.dat, the high-score entry and the time-out menu. Each test starts from the main
 * menu with record 4 set to eight zero bytes, so there is no game to continue unless a test writes
 * one. drive holds the key for a game action until the expected text appears, and savedGame reads
 * record 4 back as two ints. GameState.toRecord and fromRecord are also checked directly, for
 * which saved missions count as a game to continue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

import com.ixvovio.game.GameMIDletDRV;

// The undercover game, its missions, its save and its end.
public class UndercoverTest {
    private GameMIDletDRV game;

    @Before
    public void mainMenu() {
        GameState.writeRecord ( "s.dat", 4, new byte[8] );    // no game to continue
        Phone.mainMenu();
        game = Phone.game;
    }

    /**
     * Asks the world which key code it maps to the game action and holds that key until the result
     * text shows, so the key is released only after the outcome is reached.
     */
    private void drive ( int gameAction, String result ) {
        int keyCode = game.world.getKeyCode ( gameAction );
        Phone.hold ( keyCode );
        Phone.waitFor ( result );
        Phone.release ( keyCode );
    }

    /**
     * Reads record 4 as two big-endian ints; the tests compare the first with the mission reached
     * and the second with the score.
     */
    private int[] savedGame() throws Exception {
        DataInputStream data = GameState.recordStream ( "s.dat", 4 );
        return new int[] { data.readInt(), data.readInt() };
    }

    @Test
    public void bothMissionsPassedSaveBetweenAndEndWithInitialsInTheRecords() throws Exception {
        Phone.play ( "Encubierto", 0 );
        drive ( Canvas.UP, "Mision cumplida" );
        int score = game.gameState.score;
        assertTrue ( score > 0 );
        // After the first mission the save holds mission 1 and the score reached so far.
        assertEquals ( 1, savedGame()[0] );
        assertEquals ( score, savedGame()[1] );

        Phone.command ( game.okCommand );
        // The text of the second mission shows before play resumes.
        Phone.waitFor ( MissionTexts.get ( 1 ) );
        Phone.command ( game.okCommand );
        Phone.waitForGame();
        drive ( Canvas.RIGHT, "Juego terminado" );
        assertTrue ( game.gameState.score > score );
        assertEquals ( score, savedGame()[1] );    // the last mission does not save

        Phone.command ( game.okCommand );
        Phone.waitUntil ( "the initials", () -> Phone.screen() instanceof TextBox );
        Phone.command ( game.okCommand );          // an empty name is taken as it is
        // The empty initials take the top row, above the first default row of XXX with 0.
        Phone.waitFor ( "High Scores\n\n" + game.gameState.score + "\n----------\nXXX\n0\n" );
    }

    @Test
    public void aHighScoreThatCannotBeSavedSaysSo() {
        // Two big-endian ints, 1 and 17: a saved game at mission 1 with a score of 17, so
        // continuing leads straight to the last mission.
        GameState.writeRecord ( "s.dat", 4, new byte[] { 0, 0, 0, 1, 0, 0, 0, 17 } );
        Phone.pick ( "Encubierto" );
        Phone.play ( "Continuar con la Partida", 1 );
        drive ( Canvas.RIGHT, "Juego terminado" );
        Phone.command ( game.okCommand );
        Phone.waitUntil ( "the initials", () -> Phone.screen() instanceof TextBox );

        // The emulator's record store manager is swapped for an in-memory one that reports no
        // space, so saving the initials fails; the finally block puts the original back even if
        // the command throws.
        Common host = ( Common ) MIDletBridge.getMicroEmulator();
        RecordStoreManager store = host.getRecordStoreManager();
        host.setRecordStoreManager ( new MemoryRecordStoreManager() {
            public int getSizeAvailable ( RecordStoreImpl recordStore ) {
                return 0;    // a full record store
            }
        } );
        try {
            Phone.command ( game.okCommand );
        } finally {
            host.setRecordStoreManager ( store );
        }
        // The failure is shown as its own screen, and back from it returns to the main menu.
        Phone.waitFor ( Labels.scoresNotSaved );
        Phone.command ( game.backCommand );
        Phone.waitFor ( "Como Jugar" );
    }

    @Test
    public void aSavedGameContinuesOrStartsAnew() throws Exception {
        GameState.writeRecord ( "s.dat", 4, new byte[] { 0, 0, 0, 1, 0, 0, 0, 17 } );
        Phone.pick ( "Encubierto" );
        // Only with a saved game does the Encubierto menu offer both to continue and to start
        // anew.
        Phone.waitFor ( "Encubierto\nContinuar con la Partida\nPartida Nueva\n" );
        Phone.play ( "Continuar con la Partida", 1 );
        assertEquals ( 17, game.gameState.score );

        // Exit and then Salir del menu return to the main menu, from where the saved game is still
        // offered.
        Phone.command ( game.exitCommand );
        Phone.pick ( "Salir del menu" );
        Phone.pick ( "Encubierto" );
        Phone.play ( "Partida Nueva", 0 );
        assertEquals ( 0, game.gameState.score );
    }

    /**
     * Turns a GameState at the given mission with score 9 into record bytes and wraps them for
     * reading back with fromRecord.
     */
    private DataInputStream record ( int mission ) {
        GameState saved = new GameState ( game );
        saved.mission = mission;
        saved.score = 9;
        return new DataInputStream ( new ByteArrayInputStream ( saved.toRecord ( false ) ) );
    }

    @Test
    public void onlyAMissionAfterTheFirstAndBeforeTheEndIsAGameToContinue() {
        GameState state = new GameState ( game );
        // A null stream, mission 0 and mission UNDERCOVER_MISSIONS are each refused; mission 1 is
        // accepted.
        assertFalse ( state.fromRecord ( null, true ) );
        assertFalse ( state.fromRecord ( record ( 0 ), true ) );
        assertFalse ( state.fromRecord ( record ( GameState.UNDERCOVER_MISSIONS ), true ) );
        // With false the record still counts as a game to continue, but the score stays 0; with
        // true the saved 9 is loaded.
        assertTrue ( state.fromRecord ( record ( 1 ), false ) );
        assertEquals ( 0, state.score );
        assertTrue ( state.fromRecord ( record ( 1 ), true ) );
        assertEquals ( 9, state.score );
    }

    @Test
    public void aTimeOutOffersRetryOrTheEnd() {
        Phone.play ( "Encubierto", 0 );
        // Leaving only 5 of time makes the time-out come almost at once.
        game.world.timeLeft = 5;
        Phone.waitFor ( "Se acabo el tiempo\nReintentar\nSalir\n" );
        Phone.pick ( "Reintentar" );
        Phone.waitFor ( MissionTexts.get ( 0 ) );
        Phone.command ( game.okCommand );
        Phone.waitForGame();
        // Retry resets the timer to 30 * 20 = 600, with a margin of 5 for ticks already gone.
        assertEquals ( 30 * 20, game.world.timeLeft, 5 );

        game.world.timeLeft = 5;
        Phone.pick ( "Salir" );
        // no score above the lowest record: straight back to the main menu
        Phone.waitFor ( "Encubierto\nJuegos de Conducir" );
        // Leaving through Salir also unloads the world.
        assertFalse ( game.world.isLoaded() );
    }
}
