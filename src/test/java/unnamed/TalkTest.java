package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TalkTest {
    // job 11: OK beside the elder turns both to each other and opens his talk with his portrait
    @Test
    public void okBesideTheElderOpensHisTalk() throws Exception {
        GameCanvas c = Emulator.village();
        GameCanvas.setVar("ST", 1);
        Actor elder = c.findActor("村长");
        Emulator.place(96, 120);
        assertSame(elder, c.talkTarget);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(6, 2000));
        assertEquals(3, elder.direction);
        assertEquals(2, c.player.direction);
        assertEquals("村长", c.speakerName);
        assertNotNull("portrait", c.portraitSprite.frameData);
        Emulator.playOn();
        assertTrue("his question", Emulator.waitState(12, 2000));
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.playOn();
    }

    // job 14: the choice sets CHOICE and its script leads on; 以后再说 leaves the story where it was
    @Test
    public void theChoiceSetsChoiceAndLeadsOn() throws Exception {
        GameCanvas c = Emulator.village();
        GameCanvas.setVar("ST", 1);
        GameCanvas.setVar("CHOICE", 0);
        talk(c);
        assertEquals(12, GameCanvas.state);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals(1, GameCanvas.getVar("CHOICE"));
        assertTrue("the answer", Emulator.waitState(6, 2000));
        assertTrue(text(c).indexOf("考虑") >= 0);
        Emulator.playOn();
        assertEquals(5, GameCanvas.state);
        assertEquals(2, GameCanvas.mode);
        assertEquals(1, GameCanvas.getVar("ST"));
    }

    // IF: a false condition skips to its own ENDIF marker, a true one runs its block
    @Test
    public void ifSkipsToItsEndifMarker() throws Exception {
        GameCanvas c = Emulator.village();
        GameCanvas.setVar("ST", 2);
        c.acceptTask(1, true);
        assertFalse("no question once the task is taken", talk(c));
        assertTrue(text(c).indexOf("南边") >= 0);
        assertEquals(5, GameCanvas.state);
        GameCanvas.setVar("ST", 1);
        assertTrue("the question before it", talk(c));
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.playOn();
    }



    // talks to the elder from beside him; true when it ends in his question
    private static boolean talk(GameCanvas c) throws Exception {
        Emulator.place(96, 120);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.waitState(6, 2000));
        Emulator.playOn();
        return GameCanvas.state == 12;
    }

    // the text of the last talk
    private static String text(GameCanvas c) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < c.messageBox.lines.length; i++) {
            sb.append(c.messageBox.lines[i]);
        }
        return sb.toString();
    }
}
