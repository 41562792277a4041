/*
 * Drives YouTubeApi against a YouTubeStandIn server that is started before each test and stopped
 * after it. Each test registers a Google account with Robolectric's shadow AccountManager and
 * builds a YouTube client on it. The first test checks that live calls are refused for that
 * account until enableLive. The second follows a broadcast from creation, through a refused start,
 * raw bytes on the ingest socket and a successful start, to its end.
 */
package com.omabay.api.youtube.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.omabay.api.youtube.Auth;
import com.zalravo.wherelive.standin.YouTubeStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The live flow of YouTubeApi, with the account's token from the device's Google account. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeApiLiveTest {

	private static final String ACCOUNT = "streamer@example.com";

	private YouTubeStandIn server;
	private YouTube youtube;

	@Before
	public void setUp() throws Exception {
		server = new YouTubeStandIn().start();
		Context context = RuntimeEnvironment.getApplication();
		// Added before the credential is built, so the selected account name resolves to a device
		// account.
		shadowOf(AccountManager.get(context)).addAccount(new Account(ACCOUNT, "com.google"));
		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(Auth.SCOPES))
				.setSelectedAccountName(ACCOUNT);
		youtube = new YouTube.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
				.setApplicationName("LiveTruck").setRootUrl(Utils.getRootUrl()).build();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void liveIsRefusedUntilTheChannelIsEnabled() throws Exception {
		try {
			YouTubeApi.getLiveEventUpcomingList(youtube);
			fail();
		} catch (GoogleJsonResponseException e) {
			assertEquals(403, e.getDetails().getCode());
			assertEquals("liveStreamingNotEnabled", e.getDetails().getErrors().get(0).getReason());
		}
		// The server records the account each request carried; the refused call still reached it
		// under ACCOUNT.
		assertEquals(ACCOUNT, server.received("liveBroadcasts").get(0).account);

		server.enableLive(ACCOUNT);
		// After enabling, the same call succeeds with an empty list because no broadcast exists
		// yet.
		assertTrue(YouTubeApi.getLiveEventUpcomingList(youtube).isEmpty());
	}

	@Test
	public void broadcastGoesLiveOnlyOnceItsStreamCarriesData() throws Exception {
		server.enableLive(ACCOUNT);
		LiveBroadcast created = YouTubeApi.createLiveEvent(youtube, "LiveTruck-App [now]", "My live", "720p", "unlisted");
		String streamId = created.getContentDetails().getBoundStreamId();
		assertNotNull(streamId);
		assertEquals("ready", created.getStatus().getLifeCycleStatus());
		// The resolution argument reaches the bound stream as its format.
		assertEquals("720p", server.stream(streamId).format);

		EventData upcoming = YouTubeApi.getLiveEvent(youtube, null, "upcoming");
		assertEquals(created.getId(), upcoming.getId());
		String rtmp = YouTubeApi.getIngestionAddress(youtube, streamId);
		// The upcoming event's ingestion address matches a direct lookup, and its last path
		// segment is the stream's name.
		assertEquals(rtmp, upcoming.getIngestionAddress());
		assertTrue(rtmp.endsWith("/" + server.stream(streamId).streamName));

		try {
			// Starting before any bytes reach the ingest is refused with errorStreamInactive.
			YouTubeApi.startEvent(youtube, created.getId());
			fail("went live without data");
		} catch (GoogleJsonResponseException e) {
			assertEquals("errorStreamInactive", e.getDetails().getErrors().get(0).getReason());
		}

		URI uri = URI.create(rtmp);
		try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
			OutputStream out = socket.getOutputStream();
			// Writes 4096 zero bytes straight to the ingest host and port taken from the address.
			out.write(new byte[4096]);
			out.flush();
			LiveBroadcast live = null;
			// Activation may trail the write, so startEvent is retried up to 100 times, 20 ms
			// apart, while the socket stays open.
			for (int i = 0; live == null && i < 100; i++) {
				try {
					live = YouTubeApi.startEvent(youtube, created.getId());
				} catch (GoogleJsonResponseException e) {
					Thread.sleep(20);
				}
			}
			assertNotNull(live);
			assertEquals("live", live.getStatus().getLifeCycleStatus());
			assertNotNull(YouTubeApi.getLiveChatId(youtube, created.getId()));
		}
		// Checked after the socket has closed: all 4096 written bytes were counted on the stream.
		assertEquals(4096, server.stream(streamId).bytesReceived);

		// Ending the live broadcast moves its life cycle to complete.
		assertEquals("complete", YouTubeApi.endEvent(youtube, created.getId()).getStatus().getLifeCycleStatus());
	}
}
