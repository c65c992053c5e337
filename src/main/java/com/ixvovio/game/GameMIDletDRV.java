/*
 * Runs a phone game as a numbered screen state machine built on the device display. init opens the
 * display and the save store and starts a loader. onLoaded then builds the GameState and World,
 * and resetAfterLoad opens the main menu. setState turns a state number into a menu List, a text
 * Form, the World canvas or its own screen, and attaches the standard commands. commandAction
 * reads the chosen item or command and hands the next state back to setState, so both share
 * currentState and previousState. High scores, the last player name and the saved game are kept in
 * records 2 and 4 of the "s.dat" store, guarded by a four-byte header in record 1.
 */
package com.ixvovio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import unnamed.Labels;
import unnamed.World;
import unnamed.Loader;
import unnamed.MissionTexts;
import unnamed.GameState;

/**
 * A single instance runs at a time. The constructor stores it in the static instance field, and
 * destroyApp clears that field after notifying destruction.
 */
public final class GameMIDletDRV extends MIDlet implements CommandListener, Runnable {
    /**
     * Stays null until init runs. startApp uses this to tell a first start from a resume, and
     * release sets it back to null.
     */
    public static Display display;
    public static Loader loader;
    private boolean fresh;
    public GameState gameState;
    /**
     * Starts at -4, and setState(-3) is the loading text. commandAction ignores every command
     * while the state is either of these, so nothing reacts until a real screen has been set.
     */
    private int currentState = -4;
    /**
     * Target of the Back command. setState updates it only when the state actually changes, and
     * several states then overwrite it with a fixed parent.
     */
    private int previousState;
    private static GameMIDletDRV instance;
    public World world;
    public Font defaultFont;
    public Font currentFont;
    public Font bigFont;
    /**
     * Every command is compared by identity in commandAction, so these instances must be the ones
     * added to screens.
     */
    public final Command stopCommand = new Command ( "Parar", Command.CANCEL, 1000 );
    public final Command exitCommand = new Command ( "Salir", Command.EXIT, 1000 );
    public final Command okCommand = new Command ( "Ok", Command.OK, 1000 );
    public final Command backCommand = new Command ( "Atras", Command.BACK, 1000 );
    public final Command cancelCommand = new Command ( "Cancelar", Command.CANCEL, 1000 );
    public final Command blankCommand = new Command ( "", Command.SCREEN, 2000 );
    public final Command blankCommand2 = new Command ( "", Command.SCREEN, 2000 );
    private volatile boolean running = true;
    private boolean ready = true;
    private TextBox initialsBox;
    private boolean loadedSave = false;
    private boolean continueGame;
    /**
     * These are inputs for the next setState. States 34 and 35 read message, 44 reads message and
     * messageTitle, and 43 reads messageItems and messageTitle.
     */
    public String message;
    public String[] messageItems;
    public String messageTitle;
    public boolean messageFlag = false;
    /**
     * Form and list are shared by all text and menu states. setState strips their commands and
     * contents before it refills them.
     */
    public Form form = new Form ( "" );
    public List list = new List ( "", List.IMPLICIT );
    private String playerName;
    /**
     * Five entries are kept in descending score order by addHighScore. They are written to and
     * read from record 2 in that order.
     */
    private String[] highScoreNames;
    private int[] highScores;
    /**
     * Set by the options screen as 2 - listIndex, so the first option gives 2 and the second gives
     * 1.
     */
    public int mode = 2;
    public boolean stateChanged = false;
    public boolean wasPaused = false;
    private boolean loaded = false;

    public GameMIDletDRV() {
        initialsBox = null;
        defaultFont = Font.getDefaultFont();
        currentFont = defaultFont;
        bigFont = Font.getFont ( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL );
        instance = this;
    }

    /**
     * On a later start, the world is resumed only when its canvas is current and the state is game
     * play (24). In any other state, the current screen is left as the platform restores it.
     */
    public void startApp() {
        if ( display == null ) {
            init();
        } else {
            // resuming while the game itself is on screen
            if ( ( world != null ) && ( display.getCurrent() == world ) &&
                     ( currentState == 24 ) ) {
                world.resume();
                display.setCurrent ( world );
            }
        }
    }

    /**
     * The score arrays must exist before loadSaveData, which fills them with defaults when it
     * rebuilds the store, and before loadScores, which reads record 2 into them. The loader starts
     * last, after the scores are ready.
     */
    public void init() {
        display = Display.getDisplay ( this );
        fresh = false;
        loader = new Loader ( this );
        loader.show ( "Iniciando...", null, null );
        highScoreNames = new String[5];
        highScores = new int[5];
        loadSaveData();
        loadScores();
        loader.start();
    }

    /**
     * The three gameState fields are zeroed on every pause. When gameState.messageKind is 20, nothing
     * further happens.
     */
    public void pauseApp() {
        // gameState is null until onLoaded succeeds, so a pause during loading skips the key
        // reset.
        if ( gameState != null ) {
            gameState.keysHeld = 0;
            gameState.keysPressed = 0;
            gameState.speed = 0;
            if ( gameState.messageKind == 20 ) {
                return;
            }
        }

        // world.mode is 2 only after loadWorld, since resetAfterLoad sets it to 0. Pausing therefore
        // switches to the in-game menu only once the world is loaded and world.stopped is false.
        if ( !( ( world == null ) || world.stopped ) ) {
            // Stopping the world and showing state 25 means a resume lands on the in-game menu,
            // not straight back in play.
            if ( world.mode == 2 ) {
                world.stop();
                setState ( 25 );
            }
        }
    }

    /**
     * release drops the world and the display. notifyDestroyed is called through the static
     * instance, which is then cleared.
     */
    public void destroyApp ( boolean b ) {
        release();
        instance.notifyDestroyed();
        instance = null;
    }

    public void release() {
        if ( world != null ) {
            world.unload();
            world = null;
        }
        display = null;
    }

    // Maps a main menu label to the state it leads to, or -1.
    private int stateForLabel ( final String strLabel ) {
        int newState = -1;
        if ( strLabel.equals ( "Encubierto" ) ) {
            continueGame = false;
            gameState.newGame();
            gameState.gameType = 0;
            gameState.drivingGame = 5;
            loadedSave = loadGame ( false );
            if ( loadedSave ) {
                newState = 45;
            } else {
                newState = 22;
            }
        } else if ( strLabel.equals ( "Juegos de Conducir" ) ) {
            gameState.newGame();
            continueGame = false;
            gameState.gameType = 1;
            gameState.drivingGame = 5;
            newState = 46;
        } else if ( strLabel.equals ( Labels.mainMenu[2] ) ) {
            newState = 30;
        } else if ( strLabel.equals ( "Opciones" ) ) {
            newState = 4;
        } else if ( strLabel.equals ( "Sobre Este Juego" ) ) {
            newState = 9;
        } else if ( strLabel.equals ( "Como Jugar" ) ) {
            newState = 6;
        }
        return newState;
    }

    /**
     * Each show overload stores its inputs and then calls setState. The stored text only appears
     * when the new state is one that reads these fields, and setState resets messageFlag to false
     * before returning.
     */
    public void show ( int newState, String message ) {
        this.message = message;
        this.setState ( newState );
    }

    public void show ( int newState, String body, boolean flag, String title ) {
        this.message = body;
        this.messageFlag = flag;
        this.messageTitle = title;
        this.setState ( newState );
    }

    public void show ( int newState, String[] items, boolean flag, String title ) {
        this.messageItems = items;
        this.messageFlag = flag;
        this.messageTitle = title;
        this.setState ( newState );
    }

    /**
     * The switch chooses one kind of screen. Setting items gives the shared List, body gives the
     * shared Form, worldScreen gives the game canvas, and handled means the case has already set
     * the display itself. The code after the switch attaches commands and makes the screen
     * current. System.gc runs on every transition, before any screen is built.
     */
    public void setState ( int newState ) {
        System.gc();
        Displayable screen = null;
        Displayable worldScreen = null;
        String[] items = null;
        String body = null;
        String title = null;
        boolean handled = false;      // the state shows its own screen
        boolean showCancel = false;
        boolean showStop = false;
        boolean showExit = false;
        boolean showOk = false;
        boolean showBack = true;

        // Re-entering the same state keeps the old Back target. For example, re-showing state 25
        // from 25 does not make Back point at 25.
        if ( newState != currentState ) {
            previousState = currentState;
        }

        switch ( newState ) {
        case -3:
            body = "Iniciando...";
            break;

        case 0:
            items = Labels.quitMenu;
            showOk = true;
            break;

        case 1:
            items = Labels.mainMenu;
            showStop = true;
            showOk = true;
            showBack = false;
            break;

        case 4:
            title = "Opciones";
            items = Labels.drivingModes;
            showOk = true;
            break;

        case 6:
            body = "Encubierto\n" + "Eres el Agente Secreto del FBI Tanner que se encuentra en Miami para llevar a cabo una mision temporal con la policia de Miami. Tu mision: encontrar a una banda Internacional de ladrones de coches. \n\nTu progreso se guardara automaticamente al final de cada mision.\n\n";
            title = "Como Jugar";
            // Forcing previousState to 1 makes Back from this text always return to the main menu,
            // whatever opened it.
            previousState = 1;
            showOk = true;
            break;

        case 9:
            body = "DRIV3R v. 1.0.0\n" + "Desarrollado y publicado por Example Studio\n" + "www.studio.example\n\n" + "Condiciones de Uso:  Al acceder a los servicios de Example Studio, Usted acepta y esta de acuerdo con las condiciones de uso y tambien esta de acuerdo a limitarse a ellos. Para obtener la informacion completa sobre los terminos de uso, visite nuestra pagina web en www.studio.example utilizando su PC.\n\n" + "DRIVER(TM) 3 and DRIV3R(TM) (c)2004 Example Publisher. All rights reserved.\n\n" + "Game code (c)2004 by Example Studio. All Rights Reserved.\n\n\n" + "Device: 33\n" + "$Name: DRV_20040617_J8 $\n\n20040616\n2341";
            break;

        case 22:
            body = "Guia Rapida\n" + "------------\n" + "Entrar/Salir del Vehiculo: 0\n\n" + "Para cambiar el modo del manejo: *\n\n" + "Giro Direccional\n" + "Mover Arriba: 2 o Arriba\n" + "Mover Abajo: 8 o Abajo\n" + "Mover Izquierda: 4 o Izquierda\n" + "Mover Derecha: 6 o Derecha\n" + "Marcha Atras: 5 or OK/Select\n\n" + "Giro Real\n" + "Adelante: 2 o Arriba\n" + "Marcha Atras: 8 o Abajo\n" + "Mover Izquierda: 4 o Izquierda\n" + "Mover Derecha: 6 o Derecha\n\n" + "Quemado Girar Izqierda\n" + "Mover Izquierda: 1 o Arriba/Izquierda\n" + "Girar Derecha: 3 o Arriba/Derecha\n\n" + "Giro Real E-Freno\n" + "Girar Izquierda: 7 o Abajo/Izquierda\n" + "Girar Derecha: 9 o Abajo/Derecha\n";
            showOk = true;
            showBack = true;
            break;

        case 24:
            if ( world == null ) {
                loadWorld();
            } else if ( !world.isLoaded() ) {
                loadWorld();
            } else {
                world.resume();
            }

            // When entered from the loading state 39, the display is not switched to the world
            // here. Any current screen is left in place.
            if ( previousState != 39 ) {
                worldScreen = world;
            } else {
                handled = true;
            }

            showExit = true;
            showBack = false;
            break;

        case 25:
            items = Labels.gameMenu;
            // Back and the "Continua del juego" item both use previousState, so setting it to 24
            // makes them resume play.
            previousState = 24;
            showBack = false;
            showOk = false;
            break;

        case 29:
            // The text box holds at most 3 characters with constraint 0, and OK is its only
            // command. Case 29 in commandAction reads it and then drops it.
            initialsBox = new TextBox ( "Pon las Iniciales", null, 3, 0 );
            initialsBox.addCommand ( okCommand );
            initialsBox.setCommandListener ( this );
            display.setCurrent ( initialsBox );
            handled = true;
            break;

        case 30:
            showHighScores ( true );
            handled = true;
            break;

        case 34:
            // Back from this message goes to the main menu, not to the screen that raised it.
            previousState = 1;
            body = message;
            break;

        case 35:
            body = message;
            showBack = false;
            // With Back off and Stop on, this message offers only Stop, which commandAction turns
            // into destroyApp for this state.
            showStop = true;
            break;

        case 39:
            showBack = false;
            showOk = false;
            body = "Cargando...";
            break;

        case 43:
            items = messageItems;
            title = messageTitle;
            showOk = true;
            showBack = false;
            break;

        case 44:
            body = message;
            title = messageTitle;
            showOk = true;
            showBack = false;
            break;

        case 45:
            title = "Encubierto";
            items = Labels.continueMenu;
            showBack = true;
            showOk = true;
            // Both sub-menus of the main menu return to it on Back, even if they were reached from
            // elsewhere.
            previousState = 1;
            break;

        case 46:
            title = "Juegos de Conducir";
            items = Labels.drivingGames;
            showBack = true;
            showOk = true;
            previousState = 1;
            break;

        default:
            break;
        }

        if ( !handled ) {
            // With neither items nor body, only the world canvas gets commands. For the canvas,
            // each command is added or removed one by one, because the canvas keeps its commands
            // between visits.
            if ( ( items == null ) && ( body == null ) ) {
                if ( worldScreen != null ) {
                    screen = worldScreen;
                    if ( showOk ) {
                        screen.addCommand ( okCommand );
                    } else {
                        screen.removeCommand ( okCommand );
                    }
                    if ( showBack ) {
                        screen.addCommand ( backCommand );
                    } else {
                        screen.removeCommand ( backCommand );
                    }
                    if ( showExit ) {
                        screen.addCommand ( exitCommand );
                    } else {
                        screen.removeCommand ( exitCommand );
                    }
                    if ( showStop ) {
                        screen.addCommand ( stopCommand );
                    } else {
                        screen.removeCommand ( stopCommand );
                    }
                }
            } else {
                if ( items != null ) {
                    // The list is reused, so commands and entries from the previous menu must be
                    // removed first. The list is emptied by deleting index 0 until its size is 0.
                    list.removeCommand ( backCommand );
                    list.removeCommand ( okCommand );
                    list.removeCommand ( exitCommand );
                    list.removeCommand ( stopCommand );
                    while ( list.size() > 0 ) {
                        list.delete ( 0 );
                    }

                    list.setTitle ( title );
                    int i = 0x0;
                    while ( i < items.length ) {
                        list.append ( items[i], null );
                        i++;
                    }
                    screen = list;
                } else {
                    form.removeCommand ( backCommand );
                    form.removeCommand ( okCommand );
                    form.removeCommand ( exitCommand );
                    form.removeCommand ( stopCommand );
                    while ( form.size() > 0 ) {
                        form.delete ( 0 );
                    }

                    form.setTitle ( title );
                    form.append ( body );
                    screen = form;
                }
                // A list or form gets at most one of these, checked in the order Back, Exit, Stop,
                // Cancel, plus OK when requested. For example, state 1 has Back off, Stop on and
                // OK on, so it gets Stop and OK. State 35 gets only Stop.
                Command cm = null;
                if ( showBack ) {
                    cm = backCommand;
                } else if ( showExit ) {
                    cm = exitCommand;
                } else if ( showStop ) {
                    cm = stopCommand;
                } else if ( showCancel ) {
                    cm = cancelCommand;
                }

                if ( cm != null ) {
                    screen.addCommand ( cm );
                }
                if ( showOk ) {
                    screen.addCommand ( okCommand );
                }
            }
            display.setCurrent ( screen );
            // The listener is set again each time because the same List and Form serve many
            // states.
            screen.setCommandListener ( this );
        }

        // currentState is set before the recursive call below. Inside that call, previousState
        // therefore becomes 39, which is what case 24 checks for.
        currentState = newState;
        messageFlag = false;

        // the loading screen moves straight on to game play
        if ( currentState == 39 ) {
            setState ( 24 );
        }
    }

    public void commandAction ( Command command, Displayable screen ) {
        int listIndex = -1;
        String stringCommand = null;

        // Commands that arrive during start-up, before any real state, are dropped.
        if ( ( currentState != -3 ) && ( currentState != -4 ) ) {
            try {
                boolean handled = false;
                boolean stayInState = false;
                int newState = currentState;

                // Only list screens set listIndex and stringCommand. For forms and the canvas they
                // stay -1 and null, so the cases that read them are only reached from list states.
                if ( screen instanceof List ) {
                    listIndex = ( ( List ) screen ).getSelectedIndex();
                    // Only list screens set stringCommand. Cases 25 and 45 match it against
                    // literal labels, so the labels in the Labels arrays must stay identical to these
                    // strings.
                    stringCommand = ( ( List ) screen ).getString ( listIndex );
                }

                // An IMPLICIT list fires SELECT_COMMAND when an item is chosen, so choosing an
                // item and pressing OK take the same path.
                if ( ( command == okCommand ) || ( command == List.SELECT_COMMAND ) ) {
                    handled = true;

                    switch ( currentState ) {
                    case 0:
                        // Index 0 of the quit menu is rewritten as Back, so the Back branch below
                        // returns to previousState. Any other index ends the application.
                        if ( listIndex == 0 ) {
                            command = backCommand;
                            break;
                        }
                        destroyApp ( true );
                        stayInState = true;
                        break;

                    case 1:
                        newState = stateForLabel ( stringCommand );
                        break;

                    case 4:
                        // Giro Direccional is mode 2, Giro Real mode 1; then back where it came from
                        mode = 2 - listIndex;
                        command = backCommand;
                        break;

                    case 6:
                        newState = 1;
                        break;

                    case 22:
                        // A guide opened from the in-game menu returns there. Otherwise it
                        // continues to the loading state 39, which setState moves straight on to
                        // 24.
                        if ( previousState == 25 ) {
                            newState = previousState;
                        } else {
                            newState = 39;
                        }
                        break;

                    case 25:
                        if ( stringCommand.equals ( "Continua del juego" ) ) {
                            command = backCommand;
                        } else if ( stringCommand.equals ( "Opciones" ) ) {
                            newState = 4;
                        } else if ( stringCommand.equals ( "Salir del menu" ) ) {
                            world.unload();
                            newState = 1;
                        } else if ( stringCommand.equals ( "Guia Rapida" ) ) {
                            newState = 22;
                        } else if ( stringCommand.equals ( "Mostrar la Mision" ) ) {
                            // show already calls setState, so stayInState stops a second
                            // transition below.
                            gameState.messageKind = 7;
                            show ( 44, MissionTexts.get ( gameState.mission ), false, null );
                            stayInState = true;
                        }
                        break;

                    case 29:
                        // On success the table is shown. On failure an error message replaces the
                        // table, with Back leading to the main menu. Either way the text box is
                        // released.
                        if ( addHighScore ( initialsBox.getString(), gameState.score ) ) {
                            newState = 30;
                        } else {
                            stayInState = true;
                            show ( 34, Labels.scoresNotSaved );    // the scores could not be saved
                        }
                        initialsBox = null;
                        break;

                    case 30:
                        newState = 1;
                        break;

                    case 39:
                        stayInState = true;
                        break;

                    case 43:
                        // gameState.nextState picks the target from the chosen item. Only a result
                        // of 24 is applied here; for any other result, no setState is made in this
                        // method.
                        newState = gameState.nextState ( listIndex );
                        if ( newState != 24 ) {
                            stayInState = true;
                        }
                        break;

                    case 44:
                        // With no item to pass, -1 is used. Only 24 and 25 are applied here.
                        newState = gameState.nextState ( -1 );
                        if ( ( newState != 24 ) && ( newState != 25 ) ) {
                            stayInState = true;
                        }
                        break;

                    case 45:
                        // Both choices lead to the quick guide and then to loading. Continue first
                        // restores record 4 with allowRestore true, while a new game resets
                        // gameState.
                        if ( stringCommand.equals ( "Continuar con la Partida" ) ) {
                            continueGame = true;
                            loadGame ( true );
                        } else if ( stringCommand.equals ( "Partida Nueva" ) ) {
                            continueGame = false;
                            gameState.newGame();
                        }
                        newState = 22;
                        break;

                    case 46:
                        // The chosen index replaces the drivingGame value of 5 set by
                        // stateForLabel.
                        gameState.drivingGame = listIndex;
                        newState = 22;
                        break;

                    default:
                        stayInState = true;
                        break;
                    }
                }

                // This runs after the switch, so commands rewritten to backCommand inside it, as
                // in states 0, 4 and 25, are handled here. Back uses previousState.
                if ( command == backCommand ) {
                    newState = previousState;
                } else if ( command == exitCommand ) {
                    // Exit is only offered in the game state. After world.stop() it moves to the
                    // in-game menu, state 25.
                    world.stop();
                    newState = 25;
                } else if ( command == stopCommand ) {
                    // On the error screen 35, Stop ends the application. Elsewhere it opens the
                    // quit menu 0.
                    if ( currentState == 35 ) {
                        stayInState = true;
                        destroyApp ( true );
                    } else {
                        newState = 0;
                    }
                } else if ( ( command != cancelCommand ) && !handled ) {
                    stayInState = true;
                }

                if ( !stayInState ) {
                    setState ( newState );
                }
            } catch ( Exception e ) {
            }
        }
    }

    public void loadWorld() {
        try {
            // An exception from the world call is ignored, and world.mode is still set to 2, the
            // value pauseApp checks before opening the in-game menu.
            world.e();
        } catch ( Exception ar ) {
        }
        world.mode = 2;
    }

    /**
     * Builds a new Form each time, with a name line, a score line and a dashed divider for each of
     * the five entries. For example, a default entry reads XXX, 0, dashes. Only OK is added, and
     * commandAction maps OK in state 30 to the main menu.
     */
    private void showHighScores ( boolean showTitle ) {
        String title = null;
        String scoresString = null;
        String[] names = null;
        int[] scores = null;

        if ( showTitle ) {
            title = "High Scores";

            names = highScoreNames;
            scores = highScores;
        }

        scoresString = "";

        for ( int i = 0; i < 5; i++ ) {
            scoresString = scoresString + names[i] + "\n";
            scoresString = scoresString + scores[i] + "\n" + "----------\n";
        }

        Form scoresForm = new Form ( title );

        scoresForm.append ( scoresString );
        scoresForm.addCommand ( okCommand );
        display.setCurrent ( scoresForm );
        scoresForm.setCommandListener ( this );
    }

    // Checks the save file header and rebuilds the save file if it is missing or invalid.
    private boolean loadSaveData() {
        boolean success = false;
        byte[] saveDataHeader = GameState.readRecord ( "s.dat", 1 );

        if ( ( saveDataHeader == null ) ||
                 ( saveDataHeader.length != 4 ) ||
                 ( saveDataHeader[0] != 1 ) ||
                 ( saveDataHeader[1] != 1 ) ||
                 ( saveDataHeader[2] != 1 ) ||
                 ( saveDataHeader[3] != 1 ) ) {
            GameState.deleteStore ( "s.dat" );

            byte[] reservedValues = new byte[1];
            reservedValues[0] = 0;

            for ( int i = 0; i < 5; i++ ) {
                highScoreNames[i] = new String ( "XXX" );
                highScores[i] = 0;
            }

            playerName = "";
            if ( saveScores() ) {
                byte[] emptyGameState = new byte[2048];
                if ( ( emptyGameState != null ) && GameState.writeRecord ( "s.dat", 4, emptyGameState ) ) {
                    byte[] header = new byte[4];
                    header[3] = 1;
                    header[2] = 1;
                    header[1] = 1;
                    header[0] = 1;
                    if ( GameState.writeRecord ( "s.dat", 1, header ) ) {
                        success = true;
                    }
                }
            }
        } else {
            success = true;
        }

        if ( success ) {
            // Even a valid file counts as a failure when its store reports less than 5120 bytes free.
            if ( GameState.sizeAvailable ( "s.dat" ) < 5120 ) {
                success = false;
            }
        }
        return success;
    }

    // Reads the high score table and the last player name from the save file.
    private void loadScores() {
        try {
            // Record 2 holds five entries of a UTF name followed by an int score, then the player
            // name as UTF. This is the same order saveScores writes. A read error partway leaves
            // the rest of the arrays as they were.
            DataInputStream dataHighScores = GameState.recordStream ( "s.dat", 2 );
            for ( int i = 0; i < 5; i++ ) {
                highScoreNames[i] = new String ( dataHighScores.readUTF() );

                highScores[i] = dataHighScores.readInt();
            }

            playerName = dataHighScores.readUTF();

            dataHighScores.close();
        } catch ( Exception ex ) {
        }
    }

    /**
     * The score must be strictly greater than the fifth entry. With scores 500, 400, 300, 200,
     * 100, a score of 100 does not qualify but 101 does.
     */
    public boolean isHighScore ( int score ) {
        return ( score > highScores[4] );
    }

    /**
     * Finds the first entry the new score strictly beats, so ties go below existing entries. Lower
     * entries shift down one place and the fifth is dropped. For example, with 500, 400, 300, 200,
     * 100, a score of 350 stops at index 2: 300 and 200 move to indexes 3 and 4, and 100 is lost.
     * The name also becomes the stored player name, and the whole table is then written.
     */
    private boolean addHighScore ( String playerName, int playerScore ) {

        int newScoreIndex;
        for ( newScoreIndex = 0; ( newScoreIndex < 5 ) && ( playerScore <= highScores[newScoreIndex] ); newScoreIndex++ ) {
        }

        for ( int i = 4; i > newScoreIndex; i-- ) {
            highScoreNames[i] = highScoreNames[i - 1];
            highScores[i] = highScores[i - 1];
        }

        this.playerName = playerName;
        highScoreNames[newScoreIndex] = playerName;
        highScores[newScoreIndex] = playerScore;

        return saveScores();
    }

    /**
     * Writes all five entries and the player name in the layout loadScores reads. The result is
     * false if serialising throws or writeRecord reports failure.
     */
    private boolean saveScores() {
        boolean success = false;
        try {
            ByteArrayOutputStream scoreStream = new ByteArrayOutputStream();
            DataOutputStream dataScores = new DataOutputStream ( scoreStream );

            for ( int i = 0; i < 5; i++ ) {
                dataScores.writeUTF ( highScoreNames[i] );
                dataScores.writeInt ( highScores[i] );
            }

            dataScores.writeUTF ( playerName );
            success = GameState.writeRecord ( "s.dat", 2, scoreStream.toByteArray() );
        } catch ( Exception ex ) {
        }
        return success;
    }

    /**
     * Record 4 holds the saved game. allowRestore is false when only probing for a save from the
     * main menu, and true when the player chooses to continue.
     */
    private boolean loadGame ( boolean allowRestore ) {
        return gameState.fromRecord ( GameState.recordStream ( "s.dat", 4 ), allowRestore );
    }

    public boolean saveGame() {
        return GameState.writeRecord ( "s.dat", 4, gameState.toRecord ( false ) );
    }

    public void run() {}

    // Called by the loader when it finishes; status 0 means success.
    public void onLoaded ( int status, String url ) {
        // On success, image set 1 is dropped and set 2 is loaded, and image 2 becomes the world's
        // splash screen. The GameState must be created before the World, which takes it as an
        // argument.
        if ( status == 0 ) {
            loader.dropImages ( 1, 1 );
            loader.loadImages ( 1, 2 );

            gameState = new GameState ( this );
            world = new World ( gameState, this );
            world.splash = loader.image ( 2 );
            world.showSplash ( 0, 3000 );
            running = false;
        } else {
            String error;
            switch ( status ) {
            case 1:
                error = "";
                break;

            case 2:
                error = "Error de acceso a la red. " +
                        "Por favor mira tu configuración de red e inténtalo de nuevo.";
                break;

            case 3:
                error = "";
                break;

            case 4:
                error = "";
                break;

            default:
                error = "Error Inicial";
                break;
            }

            // Any failure lands on error screen 35. Its only command is Stop, which ends the
            // application. Statuses 1, 3 and 4 show an empty message.
            show ( 35, error );
        }
    }

    public void resetAfterLoad() {
        // Frees image set 2 and the splash reference taken in onLoaded, then switches the display
        // to the main menu.
        loader.dropImages ( 1, 2 );
        world.splash = null;
        // Resetting world.mode to 0 means pausing will not open the in-game menu until loadWorld sets
        // it to 2 again.
        world.mode = 0;
        setState ( 1 );
        System.gc();
    }
}
