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

// Jobs 6, 7 and 9: the undercover game, its missions, its save and its end.
public class UndercoverTest {
    private GameMIDletDRV game;

    @Before
    public void mainMenu() {
        l.a ( "s.dat", 4, new byte[8] );    // no game to continue
        Phone.mainMenu();
        game = Phone.game;
    }

    private void drive ( int gameAction, String result ) {
        int keyCode = game.world.getKeyCode ( gameAction );
        Phone.hold ( keyCode );
        Phone.waitFor ( result );
        Phone.release ( keyCode );
    }

    private int[] savedGame() throws Exception {
        DataInputStream data = l.a_9 ( "s.dat", 4 );
        return new int[] { data.readInt(), data.readInt() };
    }

    @Test
    public void bothMissionsPassedSaveBetweenAndEndWithInitialsInTheRecords() throws Exception {
        Phone.play ( "Encubierto", 0 );
        drive ( Canvas.UP, "Mision cumplida" );
        int score = game.gameState.J;
        assertTrue ( score > 0 );
        assertEquals ( 1, savedGame()[0] );
        assertEquals ( score, savedGame()[1] );

        Phone.command ( game.okCommand );
        Phone.waitFor ( k.d ( 1 ) );
        Phone.command ( game.okCommand );
        Phone.waitForGame();
        drive ( Canvas.RIGHT, "Juego terminado" );
        assertTrue ( game.gameState.J > score );
        assertEquals ( score, savedGame()[1] );    // the last mission does not save

        Phone.command ( game.okCommand );
        Phone.waitUntil ( "the initials", () -> Phone.screen() instanceof TextBox );
        Phone.command ( game.okCommand );          // an empty name is taken as it is
        Phone.waitFor ( "High Scores\n\n" + game.gameState.J + "\n----------\nXXX\n0\n" );
    }

    @Test
    public void aHighScoreThatCannotBeSavedSaysSo() {
        l.a ( "s.dat", 4, new byte[] { 0, 0, 0, 1, 0, 0, 0, 17 } );
        Phone.pick ( "Encubierto" );
        Phone.play ( "Continuar con la Partida", 1 );
        drive ( Canvas.RIGHT, "Juego terminado" );
        Phone.command ( game.okCommand );
        Phone.waitUntil ( "the initials", () -> Phone.screen() instanceof TextBox );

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
        Phone.waitFor ( c.a_4 );
        Phone.command ( game.backCommand );
        Phone.waitFor ( "Como Jugar" );
    }

    @Test
    public void aSavedGameContinuesOrStartsAnew() throws Exception {
        l.a ( "s.dat", 4, new byte[] { 0, 0, 0, 1, 0, 0, 0, 17 } );
        Phone.pick ( "Encubierto" );
        Phone.waitFor ( "Encubierto\nContinuar con la Partida\nPartida Nueva\n" );
        Phone.play ( "Continuar con la Partida", 1 );
        assertEquals ( 17, game.gameState.J );

        Phone.command ( game.exitCommand );
        Phone.pick ( "Salir del menu" );
        Phone.pick ( "Encubierto" );
        Phone.play ( "Partida Nueva", 0 );
        assertEquals ( 0, game.gameState.J );
    }

    private DataInputStream record ( int mission ) {
        l saved = new l ( game );
        saved.a_20 = mission;
        saved.J = 9;
        return new DataInputStream ( new ByteArrayInputStream ( saved.a_3 ( false ) ) );
    }

    @Test
    public void onlyAMissionAfterTheFirstAndBeforeTheEndIsAGameToContinue() {
        l state = new l ( game );
        assertFalse ( state.a ( null, true ) );
        assertFalse ( state.a ( record ( 0 ), true ) );
        assertFalse ( state.a ( record ( l.UNDERCOVER_MISSIONS ), true ) );
        assertTrue ( state.a ( record ( 1 ), false ) );
        assertEquals ( 0, state.J );
        assertTrue ( state.a ( record ( 1 ), true ) );
        assertEquals ( 9, state.J );
    }

    @Test
    public void aTimeOutOffersRetryOrTheEnd() {
        Phone.play ( "Encubierto", 0 );
        game.world.timeLeft = 5;
        Phone.waitFor ( "Se acabo el tiempo\nReintentar\nSalir\n" );
        Phone.pick ( "Reintentar" );
        Phone.waitFor ( k.d ( 0 ) );
        Phone.command ( game.okCommand );
        Phone.waitForGame();
        assertEquals ( 30 * 20, game.world.timeLeft, 5 );

        game.world.timeLeft = 5;
        Phone.pick ( "Salir" );
        // no score above the lowest record: straight back to the main menu
        Phone.waitFor ( "Encubierto\nJuegos de Conducir" );
        assertFalse ( game.world.a() );
    }
}
