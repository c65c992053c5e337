/*
 * Each test drives the one shared MIDlet from the main menu through Phone and then reads World's
 * fields and GameState to check what the keys did. The world moves on its own thread at 20 frames
 * a second, so most checks poll with waitUntil rather than assert at once. Six tests play driving
 * game 1, whose car starts at 410, 410 heading up.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.ixvovio.game.GameMIDletDRV;

// The keys of the Guia Rapida, Opciones, the driving games, the in-game menu and a pause during
// play.
public class DrivingTest {
    /**
     * The in-game menu's five labels, one a line as Phone.text renders a List, so that matching it
     * tells this menu apart from the others.
     */
    private static final String IN_GAME_MENU = String.join ( "\n", Labels.gameMenu ) + "\n";
    private GameMIDletDRV game;
    private World world;

    @Before
    public void mainMenu() {
        Phone.mainMenu();
        game = Phone.game;
        world = game.world;
    }

    // Plays driving game n, 1 (Cruzar la Ciudad) starting in the bottom right corner, heading up.
    private void play ( int n ) {
        Phone.pick ( "Juegos de Conducir" );
        Phone.waitFor ( "Juegos de Conducir\n" + Labels.drivingGames[0] + "\n" + Labels.drivingGames[1] + "\n" );
        // The text's number is also the row of World.MISSIONS, since World.e sets the mission to
        // UNDERCOVER_MISSIONS plus the game for a driving game.
        Phone.play ( Labels.drivingGames[n], GameState.UNDERCOVER_MISSIONS + n );
    }

    private void stop() {
        // With no gas key held the speed drops by one a frame, so a burnout's 4 is back to 0 after
        // four frames.
        Phone.waitUntil ( "the car to stop", () -> game.gameState.speed == 0 );
    }

    @Test
    public void directionalSteeringDrivesTheWayTheKeyPointsAndFiveBacksUp() {
        play ( 1 );
        Phone.hold ( world.getKeyCode ( Canvas.LEFT ) );
        // LEFT stands for key 4, which points to heading 6, whose DX of -1 takes carX down from
        // 410.
        Phone.waitUntil ( "the car to drive left", () -> ( world.heading == 6 ) && ( world.carX < 400 ) );
        Phone.release ( world.getKeyCode ( Canvas.LEFT ) );
        stop();
        int x = world.carX;
        Phone.hold ( Canvas.KEY_NUM5 );
        // Key 5 points nowhere, so the heading stays 6 and the speed goes below zero; -1 times a
        // negative speed makes carX grow.
        Phone.waitUntil ( "the car to back up", () -> world.carX > x );
        Phone.release ( Canvas.KEY_NUM5 );
        assertEquals ( 6, world.heading );
    }

    @Test
    public void starSwitchesToRealSteering() {
        play ( 1 );
        Phone.press ( Canvas.KEY_STAR );
        // The star sets mode to 3 minus mode, here 2 to 1.
        Phone.waitUntil ( "Giro Real", () -> game.mode == 1 );
        Phone.press ( Canvas.KEY_NUM4 );
        // In Giro Real key 4 turns an eighth: (0 + 7) % 8 = 7.
        Phone.waitUntil ( "an eighth of a turn left", () -> world.heading == 7 );
        Phone.hold ( Canvas.KEY_NUM2 );
        // Heading 7 has DX and DY both -1, so both coordinates fall from 410.
        Phone.waitUntil ( "the car to drive up and left", () -> ( world.carX < 400 ) && ( world.carY < 400 ) );
        Phone.release ( Canvas.KEY_NUM2 );
        Phone.hold ( Canvas.KEY_NUM8 );
        Phone.waitUntil ( "the car to back up", () -> game.gameState.speed < 0 );
        Phone.release ( Canvas.KEY_NUM8 );
        assertEquals ( 7, world.heading );
        Phone.press ( Canvas.KEY_STAR );
        Phone.waitUntil ( "Giro Direccional", () -> game.mode == 2 );
    }

    @Test
    public void oneAndThreeTurnWithABurnoutSevenAndNineWithTheBrake() {
        play ( 1 );
        Phone.press ( Canvas.KEY_NUM1 );
        // Key 1 turns (0 + 6) % 8 = 6 and sets the speed to 4; with no gas it rolls down to 3 in
        // the same frame, so the car moves with no key held.
        Phone.waitUntil ( "a burnout to the left", () -> ( world.heading == 6 ) && ( world.carX < 410 ) );
        stop();
        Phone.press ( Canvas.KEY_NUM3 );
        // Key 3 turns (6 + 2) % 8 = 0, so the car moves up.
        Phone.waitUntil ( "a burnout to the right", () -> ( world.heading == 0 ) && ( world.carY < 410 ) );
        stop();
        int x = world.carX;
        int y = world.carY;
        // Key 9 halves a speed of 0 to 0, so the car turns to heading 2 in place.
        Phone.press ( Canvas.KEY_NUM9 );
        Phone.waitUntil ( "a braked turn right", () -> world.heading == 2 );
        Phone.press ( Canvas.KEY_NUM7 );
        // Key 7 turns (2 + 6) % 8 = 0 and again keeps the speed at 0.
        Phone.waitUntil ( "a braked turn left", () -> world.heading == 0 );
        Phone.sleep ( 200 );
        // Four frames later the car still stands where it stopped.
        assertEquals ( x, world.carX );
        assertEquals ( y, world.carY );
    }

    @Test
    public void zeroLeavesTheCarAndGetsBackInOnlyNextToIt() {
        play ( 1 );
        // The walker appears ROAD / 2 to the right of the car.
        Phone.press ( Canvas.KEY_NUM0 );
        Phone.waitUntil ( "the player on foot", () -> world.onFoot );
        Phone.hold ( Canvas.KEY_NUM4 );
        // More than 30 away is beyond the ROAD distance of 20 within which key 0 gets back in.
        Phone.waitUntil ( "the player to walk off", () -> world.walkerX < world.carX - 30 );
        Phone.release ( Canvas.KEY_NUM4 );
        // While the player is on foot the car stays at its start.
        assertEquals ( 410, world.carX );
        Phone.press ( Canvas.KEY_NUM0 );
        Phone.sleep ( 200 );
        assertTrue ( world.onFoot );
        Phone.hold ( Canvas.KEY_NUM6 );
        // Walking back right until level with the car brings the walker within ROAD again.
        Phone.waitUntil ( "the player back at the car", () -> world.walkerX >= world.carX );
        Phone.release ( Canvas.KEY_NUM6 );
        Phone.press ( Canvas.KEY_NUM0 );
        Phone.waitUntil ( "the player in the car", () -> !world.onFoot );
    }

    @Test
    public void opcionesSetsTheSteeringFromBothMenus() {
        Phone.pick ( "Opciones" );
        Phone.waitFor ( "Opciones\nGiro Direccional\nGiro Real\n" );
        // Picking a steering mode from the main menu's Opciones returns to the main menu.
        Phone.pick ( "Giro Real" );
        Phone.waitFor ( "Encubierto\nJuegos de Conducir" );
        play ( 1 );
        // Key 6 turns an eighth only in Giro Real: (0 + 1) % 8 = 1.
        Phone.press ( Canvas.KEY_NUM6 );
        Phone.waitUntil ( "an eighth of a turn right", () -> world.heading == 1 );

        Phone.command ( game.exitCommand );
        Phone.pick ( "Opciones" );
        Phone.pick ( "Giro Direccional" );
        Phone.waitFor ( IN_GAME_MENU );
        Phone.pick ( "Opciones" );
        Phone.waitFor ( "Giro Real" );
        // Leaving with backCommand changes nothing, as the last check shows.
        Phone.command ( game.backCommand );
        Phone.waitFor ( IN_GAME_MENU );
        Phone.pick ( "Continua del juego" );
        Phone.waitForGame();
        Phone.press ( Canvas.KEY_NUM4 );
        // In Giro Direccional key 4 points the car left at once, heading 6.
        Phone.waitUntil ( "the car to point left", () -> world.heading == 6 );
    }

    @Test
    public void aDrivingGameEndsWithItsScoreAndSavesNothing() {
        // Record 4 of s.dat before the game; both reads may be null, which assertArrayEquals
        // accepts.
        byte[] saved = GameState.readRecord ( "s.dat", 4 );
        play ( 0 );
        // Game 0 starts at 170, 410 right below its target at 170, 10; at up to 4 a frame the car
        // reaches it in about 100 frames, 5 of its 20 seconds.
        Phone.hold ( Canvas.KEY_NUM2 );
        Phone.waitFor ( "Juego terminado" );
        Phone.release ( Canvas.KEY_NUM2 );
        assertTrue ( game.gameState.score > 0 );
        // A passed driving game does not call saveGame, so record 4 is unchanged.
        assertArrayEquals ( saved, GameState.readRecord ( "s.dat", 4 ) );
    }

    @Test
    public void theInGameMenuStopsTheClockAndEachEntryWorks() throws Exception {
        play ( 1 );
        Phone.command ( game.exitCommand );
        Phone.waitFor ( IN_GAME_MENU );
        // The menu stopped the world's thread, and time is counted only by its frames.
        int time = world.timeLeft;
        Phone.pick ( "Guia Rapida" );
        Phone.waitFor ( "Para cambiar el modo del manejo: *" );
        Phone.command ( game.okCommand );
        Phone.pick ( "Mostrar la Mision" );
        // Text 3 is Cruzar la Ciudad's.
        Phone.waitFor ( MissionTexts.get ( 3 ) );
        Phone.command ( game.okCommand );
        Phone.waitFor ( IN_GAME_MENU );
        assertEquals ( time, world.timeLeft );
        Phone.pick ( "Continua del juego" );
        Phone.waitForGame();
        Phone.waitUntil ( "the clock to go on", () -> world.timeLeft < time );

        // a pause during play opens the menu too, and the game waits there after the resume
        Phone.serially ( () -> MIDletBridge.getMIDletAccess().pauseApp() );
        Phone.waitFor ( IN_GAME_MENU );
        int paused = world.timeLeft;
        Phone.serially ( () -> Phone.game.startApp() );
        Phone.sleep ( 200 );
        // After the resume the game waits in the menu, so four frames' time leaves the clock where
        // it was.
        assertEquals ( paused, world.timeLeft );
        Phone.pick ( "Salir del menu" );
        Phone.waitFor ( "Encubierto\nJuegos de Conducir" );
        // Salir del menu unloads the world, so the next game loads its mission afresh.
        assertFalse ( world.isLoaded() );
    }
}
