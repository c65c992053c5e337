package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import com.ixvovio.game.GameMIDletDRV;

// The save store, through static helpers over RecordStore, and the state of the game in play.
public final class GameState {
    // The undercover missions come first, in the world's table and in the mission texts; the
    // driving games follow them.
    public static final int UNDERCOVER_MISSIONS = 2;

    public int keysHeld;       // a bit a key
    public int keysPressed;    // since the last frame
    public int speed;
    // What the message on screen is about: 0 the briefing or play, 1 a passed mission, 2 a time
    // out, 3 the last mission passed, 7 the mission shown from the in-game menu, 20 the game is over.
    public int messageKind;
    public int gameType;       // 0 undercover, 1 a driving game
    public int drivingGame;    // 5 when undercover
    public int score;
    public int mission;
    private final GameMIDletDRV midlet;

    public GameState ( GameMIDletDRV midlet ) {
        this.midlet = midlet;
    }

    // Reads a record, or null when the store or the record is not there.
    public static byte[] readRecord ( String name, int id ) {
        byte[] data = null;
        try {
            RecordStore store = RecordStore.openRecordStore ( name, false );
            try {
                data = store.getRecord ( id );
            } finally {
                store.closeRecordStore();
            }
        } catch ( Exception e ) {
        }
        return data;
    }

    public static void deleteStore ( String name ) {
        try {
            RecordStore.deleteRecordStore ( name );
        } catch ( Exception e ) {
        }
    }

    // Writes a record. Empty records are added first until the id exists, since the MIDlet writes
    // records 2 and 4 before 1.
    public static boolean writeRecord ( String name, int id, byte[] data ) {
        boolean success = false;
        try {
            RecordStore store = RecordStore.openRecordStore ( name, true );
            try {
                while ( store.getNextRecordID() <= id ) {
                    store.addRecord ( null, 0, 0 );
                }
                store.setRecord ( id, data, 0, data.length );
                success = true;
            } finally {
                store.closeRecordStore();
            }
        } catch ( Exception e ) {
        }
        return success;
    }

    public static DataInputStream recordStream ( String name, int id ) {
        byte[] data = readRecord ( name, id );
        if ( data == null ) {
            return null;
        }
        return new DataInputStream ( new ByteArrayInputStream ( data ) );
    }

    public static int sizeAvailable ( String name ) {
        int size = 0;
        try {
            RecordStore store = RecordStore.openRecordStore ( name, true );
            size = store.getSizeAvailable();
            store.closeRecordStore();
        } catch ( Exception e ) {
        }
        return size;
    }

    public void newGame() {
        score = 0;
        mission = 0;
        messageKind = 0;
    }

    /**
     * Record 4 holds the mission and the score. It holds a game to continue only between the first
     * mission and the end; with restore the game takes them. A null stream fails like a read error.
     */
    public boolean fromRecord ( DataInputStream data, boolean restore ) {
        try {
            int mission = data.readInt();
            int score = data.readInt();
            data.close();
            if ( ( mission <= 0 ) || ( mission >= UNDERCOVER_MISSIONS ) ) {
                return false;
            }
            if ( restore ) {
                this.mission = mission;
                this.score = score;
            }
            return true;
        } catch ( Exception e ) {
            return false;
        }
    }

    // Record 4 for the current game. The MIDlet passes false; the record has no other form.
    public byte[] toRecord ( boolean flag ) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream ( bytes );
        try {
            data.writeInt ( mission );
            data.writeInt ( score );
        } catch ( Exception e ) {
        }
        return bytes.toByteArray();
    }

    /**
     * Answers OK on state 44 (choice -1) or a pick on state 43 (its index) and returns the next
     * state. The MIDlet itself moves only to 24 and 25, so the game's end moves to 29 or 1 here.
     */
    public int nextState ( int choice ) {
        if ( messageKind == 7 ) {
            messageKind = 0;
            return 25;
        }
        if ( messageKind == 0 ) {
            return 24;
        }
        if ( ( messageKind == 1 ) || ( choice == 0 ) ) {
            // the next mission, or Reintentar: state 24 loads it afresh
            messageKind = 0;
            midlet.world.unload();
            return 24;
        }
        // Salir, or the end of the game
        messageKind = 20;
        midlet.world.unload();
        int newState = midlet.isHighScore ( score ) ? 29 : 1;
        midlet.setState ( newState );
        return newState;
    }
}
