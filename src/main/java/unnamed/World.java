package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ixvovio.game.GameMIDletDRV;

// The world: the player drives through a street grid to the mission's target before the time runs
// out. Time is counted in frames, so a pause stops the clock.
public final class World extends Canvas implements Runnable {
    private static final int FPS = 20;
    private static final int SIZE = 420;            // the city is square, streets every BLOCK
    private static final int BLOCK = 80;
    private static final int ROAD = 20;
    private static final int REACH = 12;            // how near the target counts as there
    private static final int MAX_SPEED = 4;
    private static final int MAX_REVERSE = 2;
    private static final int STAR = 10;             // a key is bit n for digit n, bit 10 for *
    // Headings: 0 up, then clockwise in eighths of a turn.
    private static final int[] DX = { 0, 1, 1, 1, 0, -1, -1, -1 };
    private static final int[] DY = { -1, -1, 0, 1, 1, 1, 0, -1 };
    // the keys that point up, right, down and left, headings 0, 2, 4 and 6
    private static final int[] DIRECTION_KEYS = { 2, 6, 8, 4 };
    // A mission a row, as the mission texts: start x, start y, target x, target y, seconds.
    private static final int[][] MISSIONS = {
        { 250, 410, 250, 10, 30 },
        { 10, 170, 410, 170, 30 },
        { 170, 410, 170, 10, 20 },
        { 410, 410, 10, 90, 40 }
    };
    private static final String[] RETRY = { "Reintentar", "Salir" };

    public int mode;
    public boolean stopped = true;
    public Image splash;
    private final GameState gameState;
    private final GameMIDletDRV midlet;
    private volatile Thread thread;
    private boolean loaded;
    private String title;
    // package-private, so that the tests can see where the game stands
    int carX;
    int carY;
    int heading;
    boolean onFoot;
    int walkerX;
    int walkerY;
    int targetX;
    int targetY;
    int timeLeft;                                   // in frames

    public World ( GameState gameState, GameMIDletDRV midlet ) {
        this.gameState = gameState;
        this.midlet = midlet;
    }

    // Shows the splash for millis, then lets the MIDlet go on to the main menu.
    public void showSplash ( int mode, int millis ) {
        this.mode = mode;
        GameMIDletDRV.display.setCurrent ( this );
        try {
            Thread.sleep ( millis );
        } catch ( InterruptedException e ) {
        }
        midlet.resetAfterLoad();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void unload() {
        stop();
        loaded = false;
    }

    public void stop() {
        thread = null;
        stopped = true;
    }

    public void resume() {
        // a key released while another screen was shown never reached the world
        gameState.keysHeld = 0;
        gameState.keysPressed = 0;
        stopped = false;
        thread = new Thread ( this );
        thread.start();
    }

    // Loads the mission; a driving game first takes its own text's number.
    public void e() {
        if ( gameState.gameType == 1 ) {
            gameState.mission = GameState.UNDERCOVER_MISSIONS + gameState.drivingGame;
        }
        int[] mission = MISSIONS[gameState.mission];
        carX = mission[0];
        carY = mission[1];
        targetX = mission[2];
        targetY = mission[3];
        timeLeft = mission[4] * FPS;
        heading = 0;
        onFoot = false;
        gameState.speed = 0;
        title = ( gameState.gameType == 0 ) ? Labels.mainMenu[0] : Labels.drivingGames[gameState.drivingGame];
        loaded = true;
        stopped = true;
        // The briefing must come after setState ( 24 ) has returned: shown from here, that call
        // would then overwrite the state.
        showLater ( 44, MissionTexts.get ( gameState.mission ), null, title );
    }

    // Shows a message on the event thread, so that it changes the state only between two events.
    private void showLater ( final int newState, final String body, final String[] items, final String messageTitle ) {
        GameMIDletDRV.display.callSerially ( new Runnable() {
            public void run() {
                if ( items == null ) {
                    midlet.show ( newState, body, false, messageTitle );
                } else {
                    midlet.show ( newState, items, false, messageTitle );
                }
            }
        } );
    }

    public void run() {
        // one step a frame, until stop () or unload () takes the thread away
        while ( thread == Thread.currentThread() ) {
            step();
            try {
                Thread.sleep ( 1000 / FPS );
            } catch ( InterruptedException e ) {
            }
        }
    }

    private void step() {
        int held = gameState.keysHeld;
        int pressed = gameState.keysPressed;
        gameState.keysPressed = 0;
        if ( isKey ( pressed, STAR ) ) {
            // 2 Giro Direccional, 1 Giro Real
            midlet.mode = 3 - midlet.mode;
        }
        if ( isKey ( pressed, 0 ) ) {
            if ( !onFoot ) {
                onFoot = true;
                gameState.speed = 0;
                walkerX = carX + ROAD / 2;
                walkerY = carY;
            } else if ( ( Math.abs ( walkerX - carX ) <= ROAD ) && ( Math.abs ( walkerY - carY ) <= ROAD ) ) {
                // back in only when next to the car
                onFoot = false;
            }
        }

        // a tap shorter than a frame still counts
        int direction = direction ( held | pressed );
        if ( onFoot ) {
            // on foot: slow, and always steered directionally
            if ( direction >= 0 ) {
                walkerX = inCity ( walkerX + DX[direction] );
                walkerY = inCity ( walkerY + DY[direction] );
            }
        } else {
            drive ( held, pressed, direction );
            carX = inCity ( carX + DX[heading] * gameState.speed );
            carY = inCity ( carY + DY[heading] * gameState.speed );
        }

        int x = onFoot ? walkerX : carX;
        int y = onFoot ? walkerY : carY;
        if ( ( Math.abs ( x - targetX ) <= REACH ) && ( Math.abs ( y - targetY ) <= REACH ) ) {
            passed();
        } else if ( --timeLeft <= 0 ) {
            stop();
            gameState.messageKind = 2;
            showLater ( 43, null, RETRY, "Se acabo el tiempo" );
        }
        repaint();
    }

    private void drive ( int held, int pressed, int direction ) {
        int speed = gameState.speed;
        int gas = 0;
        if ( midlet.mode == 2 ) {
            // Giro Direccional: the car drives the way the key points; 5 or select backs up
            if ( direction >= 0 ) {
                heading = direction;
                gas = 1;
            } else if ( isKey ( held, 5 ) ) {
                gas = -1;
            }
        } else {
            // Giro Real: 2 forward, 8 back, 4 and 6 turn
            if ( isKey ( pressed, 4 ) ) {
                heading = ( heading + 7 ) % 8;
            }
            if ( isKey ( pressed, 6 ) ) {
                heading = ( heading + 1 ) % 8;
            }
            if ( isKey ( held, 2 ) ) {
                gas = 1;
            } else if ( isKey ( held, 8 ) ) {
                gas = -1;
            }
        }
        // 1 and 3 turn sharply with a burnout, 7 and 9 with the e-brake
        if ( isKey ( pressed, 1 ) || isKey ( pressed, 7 ) ) {
            heading = ( heading + 6 ) % 8;
        }
        if ( isKey ( pressed, 3 ) || isKey ( pressed, 9 ) ) {
            heading = ( heading + 2 ) % 8;
        }
        if ( isKey ( pressed, 1 ) || isKey ( pressed, 3 ) ) {
            speed = MAX_SPEED;
        }
        if ( isKey ( pressed, 7 ) || isKey ( pressed, 9 ) ) {
            speed = speed / 2;
        }
        if ( gas != 0 ) {
            speed += gas;
        } else if ( speed != 0 ) {
            // with no key held the car rolls to a stop
            speed -= ( speed > 0 ) ? 1 : -1;
        }
        gameState.speed = Math.max ( -MAX_REVERSE, Math.min ( MAX_SPEED, speed ) );
    }

    // The seconds left are the mission's score. Only an undercover mission before the last saves.
    private void passed() {
        stop();
        gameState.score += ( timeLeft + FPS - 1 ) / FPS;
        String text;
        if ( ( gameState.gameType == 1 ) || ( gameState.mission == GameState.UNDERCOVER_MISSIONS - 1 ) ) {
            gameState.messageKind = 3;
            text = "Juego terminado";
        } else {
            gameState.messageKind = 1;
            gameState.mission++;
            midlet.saveGame();
            text = "Mision cumplida";
        }
        showLater ( 44, text + ". Puntos: " + gameState.score, null, title );
    }

    // the heading that the held keys 2, 6, 8 or 4 point to, or -1
    private int direction ( int keys ) {
        for ( int n = 0; n < 4; n++ ) {
            if ( isKey ( keys, DIRECTION_KEYS[n] ) ) {
                return n * 2;
            }
        }
        return -1;
    }

    private static boolean isKey ( int keys, int n ) {
        return ( keys & ( 1 << n ) ) != 0;
    }

    private static int inCity ( int n ) {
        return Math.max ( 0, Math.min ( SIZE, n ) );
    }

    // The arrows and select stand for 2, 8, 4, 6 and 5, as the Guia Rapida says.
    private int keyBit ( int keyCode ) {
        if ( ( keyCode >= KEY_NUM0 ) && ( keyCode <= KEY_NUM9 ) ) {
            return 1 << ( keyCode - KEY_NUM0 );
        }
        if ( keyCode == KEY_STAR ) {
            return 1 << STAR;
        }
        switch ( getGameAction ( keyCode ) ) {
        case UP:
            return 1 << 2;
        case DOWN:
            return 1 << 8;
        case LEFT:
            return 1 << 4;
        case RIGHT:
            return 1 << 6;
        case FIRE:
            return 1 << 5;
        default:
            return 0;
        }
    }

    protected void keyPressed ( int keyCode ) {
        int bit = keyBit ( keyCode );
        gameState.keysHeld |= bit;
        gameState.keysPressed |= bit;
    }

    protected void keyReleased ( int keyCode ) {
        gameState.keysHeld &= ~keyBit ( keyCode );
    }

    protected void paint ( Graphics g ) {
        int width = getWidth();
        int height = getHeight();
        g.setColor ( 0x000000 );
        g.fillRect ( 0, 0, width, height );
        if ( !loaded ) {
            if ( splash != null ) {
                g.drawImage ( splash, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER );
            }
            return;
        }

        // the view follows the player
        int left = ( onFoot ? walkerX : carX ) - width / 2;
        int top = ( onFoot ? walkerY : carY ) - height / 2;
        g.setColor ( 0x808080 );
        g.fillRect ( -left, -top, SIZE, SIZE );
        g.setColor ( 0x306030 );
        for ( int x = ROAD; x < SIZE; x += BLOCK ) {
            for ( int y = ROAD; y < SIZE; y += BLOCK ) {
                g.fillRect ( x - left, y - top, BLOCK - ROAD, BLOCK - ROAD );
            }
        }
        g.setColor ( 0xff0000 );
        g.fillArc ( targetX - left - REACH, targetY - top - REACH, 2 * REACH, 2 * REACH, 0, 360 );
        g.setColor ( 0x2040ff );
        g.fillRect ( carX - left - 5, carY - top - 5, 10, 10 );
        g.setColor ( 0xffffff );
        g.drawLine ( carX - left, carY - top, carX - left + DX[heading] * 8, carY - top + DY[heading] * 8 );
        if ( onFoot ) {
            g.setColor ( 0xffff00 );
            g.fillArc ( walkerX - left - 3, walkerY - top - 3, 6, 6, 0, 360 );
        }
        g.setColor ( 0xffffff );
        g.drawString ( "Tiempo " + ( timeLeft + FPS - 1 ) / FPS + "  Puntos " + gameState.score, 2, 2, Graphics.TOP | Graphics.LEFT );
    }
}
