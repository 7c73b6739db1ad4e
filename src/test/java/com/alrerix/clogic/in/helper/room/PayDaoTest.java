/*
 * Exercises the Room pay-order DAO obtained from DatabaseManager. It covers lookup of a missing
 * order, two inserts, an insert that reuses a stored id and so replaces that row, and delete.
 */
package com.alrerix.clogic.in.helper.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayDaoTest {

    /**
     * Builds a row for user u1. Two inserts with id 0 give two rows, so 0 does not act as a fixed
     * key.
     */
    private static PayEntity order(int id, String orderId, String price) {
        PayEntity entity = new PayEntity();
        entity.setId(id);
        entity.setUserId("u1");
        entity.setOrderId(orderId);
        entity.setPrice(price);
        entity.setPayType("1");
        return entity;
    }

    @Test
    public void storesReplacesAndDeletesOrders() {
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        PayDao dao = DatabaseManager.getInstance().getPayDao();
        assertNull(dao.findByOrderId("A"));

        dao.insert(order(0, "A", "6"));
        dao.insert(order(0, "B", "12"));
        assertEquals(2, dao.findAll().size());

        PayEntity a = dao.findByOrderId("A");
        // Reuses A's stored id with price 7. The count stays at 2 and the price reads 7, so insert
        // replaces on a key clash rather than adding a row.
        dao.insert(order(a.getId(), "A", "7"));
        assertEquals(2, dao.findAll().size());
        assertEquals("7", dao.findByOrderId("A").getPrice());

        // The entity fetched before the replace still carries A's id, which is enough to delete
        // the replaced row.
        dao.delete(a);
        assertNull(dao.findByOrderId("A"));
        assertEquals("B", dao.findAll().get(0).getOrderId());
    }
}
