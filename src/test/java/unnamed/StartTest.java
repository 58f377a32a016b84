package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void showsTheLogoThenAsksAboutMusic() throws Exception {
        GameCanvas canvas = Emulator.start();
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        assertTrue("music prompt", Emulator.waitState(1, 5000));
    }
}
