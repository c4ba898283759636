/*
 * Runs CanvasGamePlay on the seeded Smile picture, with a listener that counts statistics and
 * completion callbacks. One test checks how errors and completion change as cells are painted and
 * cleared. The other checks that the timer stops when the picture is completed, that completion
 * stores the percent and time, and that breaking completion starts the timer again. JUnit makes a
 * new instance for each test, so both counters start at zero.
 */
package ig.pixelpaint.android.components.gameplay;

import ig.pixelpaint.android.TestApp;
import ig.pixelpaint.android.model.Picture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CanvasGamePlayTest {

    private int mStatistics;
    private int mCompleted;
    private Picture mSmile;

    @Before
    public void setUp() {
        TestApp.seed();
        mSmile = TestApp.picture(TestApp.SMILE);
    }

    /**
     * init() has to run before any cell is painted.
     */
    private CanvasGamePlay start() {
        CanvasGamePlay gamePlay = new CanvasGamePlay(RuntimeEnvironment.getApplication(), mSmile.getId(), new CanvasGamePlay.GamePlayListener() {
            @Override
            public void onRedraw() {
            }

            @Override
            public void onStatisticsUpdated() {
                mStatistics++;
            }

            @Override
            public void onPictureCompleted() {
                mCompleted++;
            }
        });
        gamePlay.init();
        return gamePlay;
    }

    @Test
    public void countsRightAndWrongCellsAsTheyArePaintedAndCleared() {
        CanvasGamePlay gamePlay = start();
        // Cell (0,0) is white, colour 0; colour 1 is wrong there.
        gamePlay.paintCell(0, 0, 1);
        assertEquals(1, gamePlay.getErrorCount());
        gamePlay.paintCell(0, 0, 1);
        assertEquals(1, mStatistics);
        gamePlay.paintCell(0, 0, 0);
        assertEquals(0, gamePlay.getErrorCount());
        gamePlay.paintCell(0, 0, 1);
        assertEquals(0, gamePlay.getPaintMap().getColorIndex(0, 0));
        for (int x = 1; x < 6; x++) {
            gamePlay.paintCell(x, 0, 0);
        }
        // With the first row of six cells right, the integer completed percent reaches 1.
        assertEquals(1, gamePlay.getCompletedPercent());
        gamePlay.clearCell(0, 0);
        gamePlay.paintCell(1, 1, 1);
        gamePlay.clearCell(1, 1);
        gamePlay.clearCell(2, 2);
        assertEquals(0, gamePlay.getErrorCount());
        assertEquals(0, gamePlay.getCompletedPercent());
        assertEquals(-1, gamePlay.getPaintMap().getColorIndex(0, 0));
        // Ten updates: two from the first cell, five from the row, one each from clearing (0,0),
        // painting (1,1) and clearing it. The ignored repaints and clearing the empty cell (2,2)
        // fire nothing.
        assertEquals(10, mStatistics);
        assertEquals(0, mCompleted);
    }

    @Test
    public void completingFreezesTheTimerAndLeavingCompletionRestartsIt() {
        // Every cell but the first starts right, with 100 s already stored, so one more paint
        // completes the picture.
        TestApp.paintAllButFirstCell(mSmile, 100);

        CanvasGamePlay gamePlay = start();
        TestApp.idle(Duration.ofSeconds(3));
        // The timer resumes from the stored 100 s, and 3 s of idling makes 103.
        assertEquals(103, gamePlay.getCurrentTimerSeconds());
        gamePlay.paintCell(0, 0, 0);
        assertEquals(1, mCompleted);
        assertEquals(100, gamePlay.getCompletedPercent());
        Picture saved = TestApp.picture(TestApp.SMILE);
        assertEquals(100.0, saved.getCompletedPercent(), 0.0);
        // Completion saves 100 % and the time at that moment.
        assertEquals(103, saved.getTime());

        TestApp.idle(Duration.ofSeconds(5));
        // The timer stays frozen at 103 while complete; clearing a cell restarts it, so 2 s later
        // it reads 105.
        assertEquals(103, gamePlay.getCurrentTimerSeconds());
        gamePlay.clearCell(0, 0);
        TestApp.idle(Duration.ofSeconds(2));
        assertEquals(105, gamePlay.getCurrentTimerSeconds());
        gamePlay.paintCell(0, 0, 0);
        assertEquals(2, mCompleted);

        // A picture opened complete keeps its stored time.
        gamePlay = start();
        TestApp.idle(Duration.ofSeconds(4));
        assertEquals(105, gamePlay.getCurrentTimerSeconds());
    }
}
