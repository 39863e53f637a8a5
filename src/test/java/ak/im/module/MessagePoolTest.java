/*
 * Exercises MessagePool's ordering and bookkeeping under Robolectric. In pool(), sequence number 0
 * marks a tip and an empty timestamp marks an untimed message. The tests check that the newest and
 * oldest queries weigh every timed message, while the sequence queries skip both tips and untimed
 * messages. Adding keys messages by unique id: a null message or id is dropped, and a repeated id
 * replaces the earlier entry.
 */
package ak.im.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagePoolTest {
    private static ChatMessage msg(String id, String timestamp, long seqNO) {
        ChatMessage m = new ChatMessage();
        m.setUniqueId(id);
        m.setTimestamp(timestamp);
        m.setmSeqNO(seqNO);
        return m;
    }

    /**
     * The tips hold both the earliest time (100) and the latest (400), so any query that counts
     * tips returns a tip id, and any that skips them must land on a or b.
     */
    private static MessagePool pool() {
        MessagePool pool = new MessagePool();
        pool.addOneMessage(msg("tip-old", "100", 0));
        pool.addOneMessage(msg("a", "200", 1));
        pool.addOneMessage(msg("b", "300", 2));
        pool.addOneMessage(msg("tip-new", "400", 0));
        // "no-time" has the highest sequence number, 3, yet getBiggestSeqNOMessage still returns
        // "b" in the tests, which shows untimed messages are left out.
        pool.addOneMessage(msg("no-time", "", 3));
        return pool;
    }

    @Test
    public void newestAndOldestCountEveryTimedMessage() {
        MessagePool pool = pool();
        assertEquals("tip-new", pool.getNewestMessage().getUniqueId());
        assertEquals("tip-old", pool.getOldestMessage().getUniqueId());
    }

    @Test
    public void sequenceQueriesSkipTips() {
        MessagePool pool = pool();
        pool.remove("no-time");
        assertEquals("a", pool.getOldestMessageExceptTips().getUniqueId());
        assertEquals("a", pool.getSmallestSeqNOMessage().getUniqueId());
        assertEquals("b", pool.getBiggestSeqNOMessage().getUniqueId());
    }

    @Test
    public void sequenceQueriesSkipMessagesWithoutTime() {
        MessagePool pool = pool();
        assertEquals("a", pool.getSmallestSeqNOMessage().getUniqueId());
        assertEquals("b", pool.getBiggestSeqNOMessage().getUniqueId());
    }

    @Test
    public void onlyTipsGiveNoSequencedMessage() {
        MessagePool pool = new MessagePool();
        pool.addOneMessage(msg("tip", "100", 0));
        assertNull(pool.getOldestMessageExceptTips());
        assertNull(pool.getSmallestSeqNOMessage());
        assertNull(pool.getBiggestSeqNOMessage());
        assertEquals("tip", pool.getNewestMessage().getUniqueId());
    }

    @Test
    public void messagesWithoutIdAreDroppedAndSameIdReplaces() {
        MessagePool pool = new MessagePool();
        pool.addOneMessage(msg(null, "100", 1));
        pool.addOneMessage(null);
        assertEquals(0, pool.getMessageCount());
        pool.addOneMessage(msg("a", "100", 1));
        // The second "a", with timestamp 200, replaces the first, so the count stays 1 and the
        // later timestamp is kept.
        pool.addOneMessage(msg("a", "200", 2));
        assertEquals(1, pool.getMessageCount());
        assertEquals("200", pool.getOneMessage("a").getTimestamp());
        // Presence is decided by unique id only: a message with a different timestamp still counts
        // as in the pool.
        assertTrue(pool.chechWhetherMessageInPool(msg("a", "1", 1)));
        assertFalse(pool.chechWhetherMessageInPool(msg(null, "1", 1)));
        pool.removeOneMessage("a");
        assertNull(pool.getOneMessage("a"));
    }
}
