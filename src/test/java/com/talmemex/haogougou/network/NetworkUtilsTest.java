/*
 * Calls NetworkUtils directly, with no screens, against the server that StandInServer.startOnce
 * brings up. The tests cover store paging and distance order, like and comment counts, uploading a
 * work picture and reading it back, and failures on bad ids or missing input. Counts are read
 * before acting and compared afterwards, so the checks do not depend on how many likes or comments
 * earlier tests left behind.
 */
package com.talmemex.haogougou.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.LiveWorkListEntity;
import com.talmemex.haogougou.network.data.StoreListEntity;
import com.talmemex.haogougou.network.data.WorkCommentListEntity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

	// near 安康宠物医院 in Beijing
	static final double LAT = 39.914, LNG = 116.403;

	@Before
	public void setUp() {
		StandInServer.startOnce();
	}

	@Test
	public void storePagesEndAndComeNearestFirst() {
		// A page size of one puts one store on each page; with two pages in all, page 3 is past
		// the end.
		HttpResult.StoreListResult first = NetworkUtils.getArroundStore(SortType.DISTANCE, "YIYUAN", "110100", 1, 1, LAT, LNG);
		HttpResult.StoreListResult second = NetworkUtils.getArroundStore(SortType.DISTANCE, "YIYUAN", "110100", 2, 1, LAT, LNG);
		HttpResult.StoreListResult past = NetworkUtils.getArroundStore(SortType.DISTANCE, "YIYUAN", "110100", 3, 1, LAT, LNG);
		assertEquals(2, first.data.mStoreList.totalPage);
		StoreListEntity.StoreEntity near = first.data.mStoreList.mStores.get(0);
		StoreListEntity.StoreEntity far = second.data.mStoreList.mStores.get(0);
		assertEquals("安康宠物医院", near.storeName);
		assertEquals("爱宠动物诊所", far.storeName);
		assertTrue(near.distance < far.distance);
		// A page past the end comes back with an empty list, not as a failure.
		assertTrue(past.data.mStoreList.mStores.isEmpty());

		// from the other side of town the order turns round
		List<StoreListEntity.StoreEntity> fromWest = NetworkUtils.getArroundStore(SortType.DISTANCE, "YIYUAN", "110100", 1, 20, 39.96, 116.30).data.mStoreList.mStores;
		assertEquals("爱宠动物诊所", fromWest.get(0).storeName);
		// With a page size of 20 both stores arrive on one page.
		assertEquals(2, fromWest.size());
	}

	@Test
	public void likeAndCommentCountOnceAndShowAfterwards() {
		// Both counts are read first so the checks below are relative to them.
		int likes = NetworkUtils.getWorkDetail(1).data.likeCount;
		int comments = NetworkUtils.getWorkDetail(1).data.commentCount;
		assertFalse(HttpResult.isFailed(NetworkUtils.likeWork(1, 1)));
		// Liking twice must count once, as the likes plus one below shows.
		assertFalse(HttpResult.isFailed(NetworkUtils.likeWork(1, 1)));
		assertFalse(HttpResult.isFailed(NetworkUtils.createWorkComment(1, "好看！")));

		HttpResult.WorkDetailResult work = NetworkUtils.getWorkDetail(1);
		assertEquals(likes + 1, work.data.likeCount);
		assertTrue(work.data.isLike);
		assertEquals(comments + 1, work.data.commentCount);
		WorkCommentListEntity.WorkCommentEntity newest = NetworkUtils.getWorkCommentList(1, 1, 10).data.items.get(0);
		assertEquals("好看！", newest.content);
		// The comment is stored under this device's UUID.
		assertEquals(NetworkUtils.getUUID(), newest.uuid);

		// Sending 0 takes the like back, returning the count to where it started.
		NetworkUtils.likeWork(1, 0);
		assertEquals(likes, NetworkUtils.getWorkDetail(1).data.likeCount);
	}

	@Test
	public void uploadedWorkIsListedWithItsPictureServedBack() throws Exception {
		File pic = File.createTempFile("work", ".jpg");
		// The bytes only need to come back unchanged; they are not a real picture.
		byte[] bytes = { 1, 2, 3, (byte) 0xff, 13, 10, 45, 45 };
		Files.write(pic.toPath(), bytes);
		// createWork reports success with 0.
		assertEquals(0, NetworkUtils.createWork(1, "我的夏装", pic));

		// The newest work in the device's own list is the one just uploaded.
		LiveWorkListEntity.LiveWorkEntity mine = NetworkUtils.getDogWorkList(NetworkUtils.getUUID(), 1, 10).data.mItems.get(0);
		assertEquals("我的夏装", mine.workDescription);
		assertEquals("夏日清凉装", mine.topicName);
		// workPicUrl is a path on the server, so it is appended to the server's address before
		// being read.
		InputStream in = new URL("https://www.dogapp.example:8080" + mine.workPicUrl).openStream();
		assertArrayEquals(bytes, in.readAllBytes());
		in.close();
	}

	@Test
	public void unknownIdOrMissingParameterFails() {
		HttpResult.StoreDetailResult store = NetworkUtils.getStoreDetail(999999, LAT, LNG);
		assertTrue(HttpResult.isFailed(store));
		assertNotNull(store.message);
		assertTrue(HttpResult.isFailed(NetworkUtils.createWorkComment(1, "")));
		// A null search word must fail, not return every store.
		assertTrue(HttpResult.isFailed(NetworkUtils.getSearchStoreListResult(null, "110100", 1, 10, LAT, LNG)));
		// another's work can't be deleted
		assertTrue(HttpResult.isFailed(NetworkUtils.deleteWork(2)));
	}
}
