/*
 * Checks JSONUtils in both of its modes. Hinted JSON carries a javaClass property on each bean so
 * it can be read back by type. Pure JSON omits the hint and must rebuild nested beans from the
 * declared property types. Item and Order are round-trip fixtures covering a nested bean, a
 * generic List, a generic Map, an array, a Date and a Timestamp.
 */
package com.zalneno.json.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class JSONUtilsTest {

	/**
	 * Public, static and given a no-argument constructor, so the reader can instantiate it
	 * reflectively.
	 */
	public static class Item {
		private String name;
		public Item() {}
		public Item(String name) { this.name = name; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	public static class Order {
		private String name;
		private Item item;
		private List<Item> items;
		private Map<String, Item> itemMap;
		private Item[] itemArray;
		private Date date;
		private Timestamp stamp;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Item getItem() { return item; }
		public void setItem(Item item) { this.item = item; }
		public List<Item> getItems() { return items; }
		public void setItems(List<Item> items) { this.items = items; }
		public Map<String, Item> getItemMap() { return itemMap; }
		public void setItemMap(Map<String, Item> itemMap) { this.itemMap = itemMap; }
		public Item[] getItemArray() { return itemArray; }
		public void setItemArray(Item[] itemArray) { this.itemArray = itemArray; }
		public Date getDate() { return date; }
		public void setDate(Date date) { this.date = date; }
		public Timestamp getStamp() { return stamp; }
		public void setStamp(Timestamp stamp) { this.stamp = stamp; }
	}

	/**
	 * The raw List gives the pure reader no element type to build.
	 */
	public static class RawList {
		private List list;
		public List getList() { return list; }
		public void setList(List list) { this.list = list; }
	}

	@Test
	public void beanGoesToHintedJSONAndBack() {
		Object json = JSONUtils.toJSON(new Item("pen"));
		// The hint holds the fully qualified class name of the bean.
		assertEquals(Item.class.getName(), ((JSONObject) json).opt("javaClass"));
		assertEquals("pen", ((Item) JSONUtils.fromJSON(json, Item.class)).getName());
	}

	@Test
	public void beanGoesToPureJSONAndBack() throws Exception {
		Order order = new Order();
		order.setName("o1");
		order.setItem(new Item("a"));
		List<Item> items = new ArrayList<Item>();
		items.add(new Item("b"));
		order.setItems(items);
		Map<String, Item> itemMap = new HashMap<String, Item>();
		itemMap.put("k", new Item("c"));
		order.setItemMap(itemMap);
		order.setItemArray(new Item[] { new Item("d") });
		// Parsed at day precision, because pure JSON writes dates as date-only strings. Any time
		// of day would be lost and the final equality check would fail.
		order.setDate(new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-06"));

		JSONObject json = (JSONObject) JSONUtils.toPureJSON(order);
		assertFalse(json.toString(), json.toString().contains("javaClass"));
		assertEquals("2024-05-06", json.get("date"));
		// Collections, maps and arrays at the top level also serialize without hints, as plain
		// JSON arrays and objects.
		assertEquals("[{\"name\":\"b\"}]", JSONUtils.toPureJSON(items).toString());
		assertEquals("{\"k\":{\"name\":\"c\"}}", JSONUtils.toPureJSON(itemMap).toString());
		assertEquals("[{\"name\":\"d\"}]", JSONUtils.toPureJSON(order.getItemArray()).toString());

		// Reparsing the string ensures the reader sees only JSON values, not Java objects left
		// inside the JSONObject.
		Order back = (Order) JSONUtils.fromPureJSON(new JSONObject(json.toString()), Order.class);
		assertEquals("o1", back.getName());
		assertEquals("a", back.getItem().getName());
		assertEquals("b", back.getItems().get(0).getName());
		assertEquals("c", back.getItemMap().get("k").getName());
		assertEquals("d", back.getItemArray()[0].getName());
		assertEquals(order.getDate(), back.getDate());
	}

	@Test
	public void pureJSONRules() throws Exception {
		try {
			// Must throw, because without a generic element type the reader cannot tell which bean
			// to create.
			JSONUtils.fromPureJSON(new JSONObject("{\"list\":[{\"name\":\"x\"}]}"), RawList.class);
			fail("a List without a generic type was read");
		}
		catch (RuntimeException expected) {
		}
		// An empty string for a Date property reads as null instead of failing.
		assertNull(((Order) JSONUtils.fromPureJSON(new JSONObject("{\"date\":\"\"}"), Order.class)).getDate());
		// A Timestamp accepts both the string form that Timestamp.valueOf parses and, below, a
		// number of milliseconds.
		Order order = (Order) JSONUtils.fromPureJSON(new JSONObject("{\"stamp\":\"2024-05-06 07:08:09\"}"), Order.class);
		assertEquals(Timestamp.valueOf("2024-05-06 07:08:09"), order.getStamp());
		order = (Order) JSONUtils.fromPureJSON(new JSONObject("{\"stamp\":1700000000000}"), Order.class);
		assertEquals(new Timestamp(1700000000000L), order.getStamp());
	}
}
