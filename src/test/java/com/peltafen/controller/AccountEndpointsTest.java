/*
 * Calls the app's account-related controllers against the stub backend and checks the replies they
 * decode. The calls cover registration and SMS verification, profile update and deletion, bus
 * follow, rating, survey answers, user reports and ticket registration with its lookup. Each
 * helper builds a request, passes a new Reply to the controller's constructor, sends, and returns
 * reply.get(). Byte replies are read by their first byte or with PacketReader. Preferences are
 * initialised before each test, and the profile test stores a client id there before its later
 * calls.
 */
package com.peltafen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.SparseArray;

import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.view.feedback.SurveyLayoutFactory;
import com.peltafen.config.BusPreferences;
import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.sql.bo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.PacketReader;

/** The SearchBuyt methods that keep what a user sends, through the app's controllers against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountEndpointsTest extends WithStubServer {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BusPreferences.init(app);
    }

    /**
     * Registers with language "vi". In these tests userId holds the reply's outcome: 2 for a new
     * phone, 1 for an already known account and 5 for a malformed phone.
     */
    private static UserRegisterController.RegisterResponse register(User user) {
        Reply<UserRegisterController.RegisterResponse> reply = new Reply<>();
        new UserRegisterController(reply).register(user, "vi");
        return reply.get();
    }

    /**
     * Returns the first reply byte: 1 for the real code and 0 for a wrong one in the test below.
     */
    private static byte verify(User user, String typed) {
        Reply<byte[]> reply = new Reply<>();
        new VerifySmsRequest(reply).sendVerifyCode(user, typed, "84");
        return reply.get()[0];
    }

    @Test
    public void registerByPhoneSendsACodeThatValidateSmsAccepts() {
        User user = new User();
        user.nickname = "0912345678";
        user.fullName = "Nguyễn Văn A";
        // The code is taken from what the stub prints to standard output, so System.out is
        // redirected during the call. The finally block restores it even if register throws.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(log, true));
        UserRegisterController.RegisterResponse sent;
        try {
            sent = register(user);
        } finally {
            System.setOut(console);
        }
        assertEquals(2, sent.userId);
        // The pattern takes the four digits at the end of the line printed for this phone.
        Matcher sms = Pattern.compile("SMS to 0912345678: .* (\\d{4})")
                .matcher(new String(log.toByteArray(), StandardCharsets.UTF_8));
        assertTrue(sms.find());
        String code = sms.group(1);
        // A code sure to differ from the real one ("0000", or "1111" when that is the code) is
        // refused before the real one is accepted.
        assertEquals(0, verify(user, code.equals("0000") ? "1111" : "0000"));
        assertEquals(1, verify(user, code));

        // Registering the now verified phone again answers 1 and returns the same code, while
        // "12ab" is refused with 5.
        UserRegisterController.RegisterResponse again = register(user);
        assertEquals(1, again.userId);
        assertEquals(sent.code, again.code);
        user.nickname = "12ab";
        assertEquals(5, register(user).userId);
    }

    @Test
    public void updateInfoAndDeleteUserActOnTheRegisteredUser() {
        User user = new User();
        // A username-only account registers with 1 at once. Its code is stored as client id before
        // the update and delete calls.
        user.accountType = User.AccountType.FACEBOOK;
        user.username = "fb-4711";
        UserRegisterController.RegisterResponse registered = register(user);
        assertEquals(1, registered.userId);
        BusPreferences.setClientId(registered.code);

        Reply<byte[]> updated = new Reply<>();
        // The update answers 1 while the user exists.
        new UpdateUserInfoRequest(updated).updateUserInfo(user, "", "Nguyễn Văn An", "", "Hà Nội", "vi", "", "", 2);
        assertEquals(1, updated.get()[0]);
        Reply<byte[]> deleted = new Reply<>();
        new DeleteUserController(deleted).requestDelete(user, "moving away");
        assertEquals(1, deleted.get()[0]);
        Reply<byte[]> deletedTwice = new Reply<>();
        // A second delete is refused: the reply starts with 0, followed by a non-empty message
        // string.
        new DeleteUserController(deletedTwice).requestDelete(user, "moving away");
        PacketReader refused = PacketReader.wrap(deletedTwice.get());
        assertEquals(0, refused.readByte());
        assertTrue(refused.readString().length() > 0);
        Reply<byte[]> unknown = new Reply<>();
        // After deletion, an update for the same user answers 0.
        new UpdateUserInfoRequest(unknown).updateUserInfo(user, "", "X", "", "", "vi", "", "", 2);
        assertEquals(0, unknown.get()[0]);
    }

    /**
     * Sends one follow and returns the first int of the reply. An id of 0 asks for a new follow.
     */
    private static int follow(int id, String line, int station, byte status) {
        BusFollowController.BusFollowParam param = new BusFollowController.BusFollowParam();
        param.busId = id;
        param.fleetCode = line;
        param.stationId = station;
        param.status = status;
        param.busPlate = "29B-010.03";
        Reply<byte[]> reply = new Reply<>();
        new BusFollowController(reply).follow(param);
        return PacketReader.wrap(reply.get()).readInt();
    }

    @Test
    public void notificationKeepsAndEndsAFollow() {
        // Activating returns a new positive id. Deactivating it echoes the id once, a second
        // deactivation returns 0, and an unknown line "99" also gets 0.
        int id = follow(0, "01", 101, BusFollowController.BusFollowParam.STATUS_ACTIVE);
        assertTrue(id > 0);
        assertEquals(id, follow(id, "01", 101, BusFollowController.BusFollowParam.STATUS_INACTIVE));
        assertEquals(0, follow(id, "01", 101, BusFollowController.BusFollowParam.STATUS_INACTIVE));
        assertEquals(0, follow(0, "99", 101, BusFollowController.BusFollowParam.STATUS_ACTIVE));
    }

    private static RatingAppController.State rate(int score) {
        RatingAppController.RatingRequest rating = new RatingAppController.RatingRequest();
        rating.userId = "7";
        rating.ratingScore = (byte) score;
        rating.comment = "Tốt";
        Reply<RatingAppController.RatingResponse> reply = new Reply<>();
        new RatingAppController(reply).request(rating);
        return reply.get().state;
    }

    /**
     * Encodes the answers for form 3 and returns the reply's status.
     */
    private static int survey(SparseArray<byte[]> answers) {
        Reply<StatisticsResultRequest.StatisticsResult> reply = new Reply<>();
        new StatisticsResultRequest(reply).request(SurveyLayoutFactory.encodeAnswers(3, answers));
        return reply.get().status;
    }

    @Test
    public void appRateAndStatisticsResultKeepOnlyAnsweredForms() {
        // A score of 4 succeeds and a score of 0 fails.
        assertEquals(RatingAppController.State.SUCCESS, rate(4));
        assertEquals(RatingAppController.State.FAIL, rate(0));

        SparseArray<byte[]> answers = new SparseArray<>();
        // An empty answer set gets status 1; two answers, one byte choice and one UTF-8 text, get
        // 0.
        assertEquals(1, survey(answers));
        answers.put(2, new byte[]{3});
        answers.put(6, "Xe đông".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, survey(answers));
    }

    private static byte[] report(byte type) {
        UserReportRequest.UserReport report = new UserReportRequest.UserReport();
        report.hasLocation = true;
        report.reportLat = 21028700;
        report.reportLng = 105852400;
        report.title = "Xe không dừng";
        report.content = "Tuyến 01 bỏ trạm Bờ Hồ";
        report.category = "1";
        report.source = "app";
        report.version = "28";
        report.type = type;
        Reply<byte[]> reply = new Reply<>();
        new UserReportRequest(reply).sendReport(report);
        return reply.get();
    }

    @Test
    public void userReportOfAKnownTypeAsksForThePhoto() {
        // Reply layout as read here: error byte, then a byte of 1, then four strings. The first
        // string is a host starting "ftp." and the fourth a path. The second report's path differs
        // from the first's.
        PacketReader first = PacketReader.wrap(report((byte) 2));
        assertEquals(ErrorCode.NOT_ERROR.getCode(), first.readByte());
        assertEquals(1, first.readByte());
        assertTrue(first.readString().startsWith("ftp."));
        first.readString();
        first.readString();
        String firstPath = first.readString();
        PacketReader second = PacketReader.wrap(report((byte) 3));
        // skip(2) passes over the two leading bytes, and the loop over the three host-side
        // strings, so the next read is the path.
        second.skip(2);
        for (int i = 0; i < 3; i++) second.readString();
        assertNotEquals(firstPath, second.readString());
        // An unknown type 42 is refused with INVALIDE_VALUE in the first byte.
        assertEquals(ErrorCode.INVALIDE_VALUE.getCode(), report((byte) 42)[0]);
    }

    /**
     * routeId carries the priority argument, and startStationId carries the seconds value that the
     * lookup later returns in ticketPrice.
     */
    private static TicketRegisterAddController.TicketRegisterResponse registerTicket(String name, int priority) {
        TicketRegisterAddController.TicketRegisterRequest request = new TicketRegisterAddController.TicketRegisterRequest();
        request.routeId = priority;
        request.ticketPrice = 2;
        request.fullName = name;
        request.registerName = "0912345678";
        request.startStationId = 1767225600;
        request.endStationId = 1;
        Reply<TicketRegisterAddController.TicketRegisterResponse> reply = new Reply<>();
        new TicketRegisterAddController(reply).request(request);
        return reply.get();
    }

    private static Reply<TicketLookupController.TicketLookupResponse> lookup(String code) {
        Reply<TicketLookupController.TicketLookupResponse> reply = new Reply<>();
        new TicketLookupController(reply).queryByCode(code);
        return reply;
    }

    @Test
    public void ticketRegisterAddKeepsTheTicketThatGetTicketRegisterByCodeFinds() {
        // Success returns a ticketCode starting "ftp." and puts the code used for the lookup in
        // message.
        TicketRegisterAddController.TicketRegisterResponse added = registerTicket("Trần Thị B", 2);
        assertEquals(TicketRegisterAddController.StatusTicketRegister.THANH_CONG, added.status);
        assertTrue(added.ticketCode.startsWith("ftp."));
        TicketLookupController.TicketLookupResponse ticket = lookup(added.message).get();
        assertEquals("Trần Thị B", ticket.passengerName);
        assertEquals(added.message, ticket.ticketCode);
        // what the lookup screen shows: pickup place, pickup date (the seconds sent), a note with the price
        assertEquals("Điểm bán vé Bờ Hồ", ticket.endStation);
        assertEquals(1767225600, ticket.ticketPrice);
        // Priority 2 gives a note starting "09" that names 55.000đ, while priority 1 gives
        // 100.000đ.
        assertTrue(ticket.note3, ticket.note3.startsWith("09") && ticket.note3.contains("55.000đ"));
        assertTrue(lookup(registerTicket("Lê Văn C", 1).message).get().note3.contains("100.000đ"));

        // A blank name is refused, and an unknown code makes the lookup fail with NO_RESULT_ERROR.
        assertEquals(TicketRegisterAddController.StatusTicketRegister.KHONG_THANH_CONG, registerTicket(" ", 1).status);
        assertEquals(ErrorCode.NO_RESULT_ERROR, lookup("VT0000000").error());
    }
}
