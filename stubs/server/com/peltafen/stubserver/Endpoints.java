package com.peltafen.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltafen.bushanoi.common.UpdateCode;
import com.peltafen.config.ConfigParam;
import com.peltafen.controller.AdvertisementController;
import com.peltafen.controller.AppConfigController;
import com.peltafen.controller.ArticleController;
import com.peltafen.controller.BusFollowController.BusFollowParam;
import com.peltafen.controller.GeoAddressController;
import com.peltafen.controller.HelpListController;
import com.peltafen.controller.MethodType;
import com.peltafen.controller.RatingAppController;
import com.peltafen.controller.StatisticsResultRequest;
import com.peltafen.controller.TicketLookupController;
import com.peltafen.controller.TicketRegisterAddController.TicketRegisterRequest;
import com.peltafen.controller.UpdateDataController;
import com.peltafen.controller.UserRegisterController;
import com.peltafen.controller.VehicleStateRequest;
import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.libs.serializer.Serializers;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.PacketReader;
import unnamed.SearchNormalizer;

/**
 * Stand-in for the backend's 19 SearchBuyt methods (MethodType). Each reads the body the app's
 * controller writes and builds the payload that controller reads, with the controllers' own
 * request/response classes and Serializers where the app has them. Users, follows, reports,
 * ratings, surveys and tickets are kept in memory for the life of the server; the user of a
 * request is the one whose client id (given by Register) heads its frame.
 */
final class Endpoints {
  static final ZoneId ZONE = ZoneId.of("Asia/Ho_Chi_Minh");
  private static final int SMS_VALID_SECONDS = 5 * 60;
  /** Metres from the nearest known street beyond which Geo2Address finds no address. */
  private static final double MAX_ADDRESS_DISTANCE = 3000;
  private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

  /** A registered user of the app, keyed by the client id the server gave it. */
  private static final class User {
    final int clientId;
    UserRegisterController.RegisterParam account;
    boolean verified;
    String smsCode;
    String oldSmsCode;
    long smsTime;
    String firebaseToken;
    final List<String> profile = new ArrayList<>();

    User(int clientId) {
      this.clientId = clientId;
    }
  }

  private final RouteFinder finder;
  private final JsonObject data;
  private final JsonObject content;
  private final FtpStub ftp;
  private final SecureRandom random = new SecureRandom();
  private final Map<Integer, User> users = new ConcurrentHashMap<>();
  private final AtomicInteger nextClientId = new AtomicInteger(1000);
  private final Map<Integer, BusFollowParam> follows = new ConcurrentHashMap<>();
  private final AtomicInteger nextFollowId = new AtomicInteger(1);
  private final List<RatingAppController.RatingRequest> ratings = new CopyOnWriteArrayList<>();
  private final List<String> reports = new CopyOnWriteArrayList<>();
  private final List<String> surveys = new CopyOnWriteArrayList<>();
  private final Map<String, TicketLookupController.TicketLookupResponse> tickets =
      new ConcurrentHashMap<>();
  private final AtomicInteger nextTicketId = new AtomicInteger(1);

  Endpoints(RouteFinder finder, JsonObject data, JsonObject content, FtpStub ftp) {
    this.finder = finder;
    this.data = data;
    this.content = content;
    this.ftp = ftp;
  }

  /** The method of a URL path segment, or null when the backend has none by that name. */
  static MethodType method(String name) {
    for (MethodType type : MethodType.values()) {
      if (type.getName().equals(name)) return type;
    }
    return null;
  }

  /**
   * The reply payload, or null for the error answer (no frame where one is needed, or a body
   * that can't be read as the method's request, or nothing to answer with).
   */
  byte[] answer(MethodType method, int clientId, byte[] body) {
    if (body == null && method != MethodType.STATISTICS_V2_REQUEST) {
      return null;
    }
    ZonedDateTime now = ZonedDateTime.now(StubServer.clock).withZoneSameInstant(ZONE);
    PacketReader in = body == null ? null : PacketReader.wrap(body);
    PacketReader out = PacketReader.newWriter();
    switch (method) {
      case ROUTE_BUYT_OPTION:
        return finder.findRoutes(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(),
            in.readByte(), now);
      case GEO_2_ADDRESS: {
        GeoAddressController.LocationHolder point =
            Serializers.deserialize(GeoAddressController.LocationHolder.class, body);
        RouteFinder.Address address =
            finder.nearestStreet(point.location.latitude, point.location.longitude);
        // a point off the streets this server knows has no address (the app's NO_RESULT_ERROR)
        if (address == null || RouteFinder.distance(point.location.latitude,
            point.location.longitude, address.location.latitude, address.location.longitude)
            > MAX_ADDRESS_DISTANCE) {
          return null;
        }
        GeoAddressController.Geo2AddressData reply = new GeoAddressController.Geo2AddressData();
        reply.location = address.location;
        reply.zoomLevel = address.number;
        reply.languageCode = address.street;
        return Serializers.serialize(reply);
      }
      case GET_DATA_UPDATE:
        return dataUpdate(Serializers.deserialize(UpdateDataController.UpdateDataRequest.class, body));
      case VEHICLE_STATE: {
        int stationId = in.readInt();
        String codes = in.readString();
        String plate = in.readString();
        in.readByte();
        VehicleStateRequest.VehicleStateResult reply = new VehicleStateRequest.VehicleStateResult();
        reply.buses = finder.vehicles(stationId, codes, plate, now);
        return Serializers.serialize(reply);
      }
      case ARTICLE_REQUEST:
        return articles(Serializers.deserialize(ArticleController.ArticleRequest.class, body));
      case REGISTER_USER:
        return register(clientId,
            Serializers.deserialize(UserRegisterController.RegisterParam.class, body), now);
      case VERIFY_SMS:
        return new byte[] {verifySms(in.readString(), in.readString(), in.readString(),
            in.readString(), now)};
      case UPDATE_USER_INFO: {
        // UpdateUserInfoRequest.UserInfoBody: int, 7 strings, short language, note, long, avatar
        User user = users.get(clientId);
        List<String> profile = new ArrayList<>();
        profile.add(String.valueOf(in.readInt()));
        for (int i = 0; i < 7; i++) profile.add(in.readString());
        profile.add(String.valueOf(in.readShort()));
        profile.add(in.readString());
        profile.add(String.valueOf(in.readLong()));
        profile.add(in.readString());
        if (user == null) return new byte[] {0};
        user.profile.clear();
        user.profile.addAll(profile);
        return new byte[] {1};
      }
      case DELETE_USER: {
        // DeleteUserController.DeleteUserRequest: int, name, phone, reason, token
        in.readInt();
        String name = in.readString();
        in.readString();
        String reason = in.readString();
        if (users.remove(clientId) == null) {
          out.writeByte((byte) 0);
          out.writeString("Không tìm thấy tài khoản");
          return out.toByteArray();
        }
        StubServer.log("user " + clientId + " (" + name + ") deleted: " + reason);
        return new byte[] {1};
      }
      case FOLLOW_BUS:
        out.writeInt(follow(Serializers.deserialize(BusFollowParam.class, body)));
        return out.toByteArray();
      case APP_RATE: {
        RatingAppController.RatingRequest rating =
            Serializers.deserialize(RatingAppController.RatingRequest.class, body);
        RatingAppController.RatingResponse reply = new RatingAppController.RatingResponse();
        // a rating without a score is not kept
        reply.state = rating.ratingScore > 0
            ? RatingAppController.State.SUCCESS : RatingAppController.State.FAIL;
        if (rating.ratingScore > 0) ratings.add(rating);
        return Serializers.serialize(reply);
      }
      case STATISTICS_V2_REQUEST: {
        JsonObject survey = content.getAsJsonObject("survey");
        out.writeInt(survey.get("eventId").getAsInt());
        for (JsonElement q : survey.getAsJsonArray("questions")) out.writeByte(q.getAsByte());
        return out.toByteArray();
      }
      case STATISTICS_V2_RESULT: {
        // SurveyLayoutFactory.encodeAnswers: int event, 5 answers, short-length note, 1 + 2 x 5
        int event = in.readInt();
        byte[] answers = in.readBytes(5);
        String note = in.readString();
        byte[] more = in.readBytes(11);
        StatisticsResultRequest.StatisticsResult reply = new StatisticsResultRequest.StatisticsResult();
        // status 1: none of the five single-choice questions answered, nothing kept
        reply.status = java.util.Arrays.equals(answers, new byte[5]) ? 1 : 0;
        if (reply.status == 0) {
          surveys.add(clientId + " event " + event + ": " + java.util.Arrays.toString(answers) + " "
              + java.util.Arrays.toString(more) + " " + note);
        }
        return Serializers.serialize(reply);
      }
      case LOAD_APPS:
        return appState(clientId, Serializers.deserialize(AppConfigController.AppConfigData.class, body));
      case HELP_REQUEST:
        return help(Serializers.deserialize(HelpListController.HelpRequestParam.class, body));
      case GET_TICKET_BY_CODE: {
        TicketLookupController.TicketLookupResponse ticket = tickets.get(
            Serializers.deserialize(TicketLookupController.TicketLookupRequest.class, body).ticketCode);
        return ticket == null ? null : Serializers.serialize(ticket);
      }
      case USER_REPORT:
        return report(clientId, in);
      case TICKET_REGISTER_ADD:
        return registerTicket(Serializers.deserialize(TicketRegisterRequest.class, body), now);
      case ADVERTISEMENT:
        return advert(Serializers.deserialize(AdvertisementController.AdvertRequest.class, body));
      default:
        return null;
    }
  }

  /**
   * Flag 1 asks for the bus-data dump: CREATE (+ int version) for a device without data, UPDATE
   * for an older one, then where to fetch it; nothing newer gives NO_THING. Flags 2 and 3 get
   * the offline map or route package (OfflinePackages). The survey event id closes every reply.
   */
  private byte[] dataUpdate(UpdateDataController.UpdateDataRequest request) {
    PacketReader out = PacketReader.newWriter();
    if (request.flag == UpdateDataController.UpdateDataRequest.CODE_FIRST
        && request.version < ftp.dumpVersion) {
      if (request.version <= 0) {
        out.writeByte((byte) UpdateCode.CREATE.getValue());
        out.writeInt(ftp.dumpVersion);
      } else {
        out.writeByte((byte) UpdateCode.UPDATE.getValue());
      }
      writeFtp(out, ftp.dumpPath);
    } else if (request.flag == UpdateDataController.UpdateDataRequest.CODE_SECOND
        || request.flag == UpdateDataController.UpdateDataRequest.CODE_THIRD) {
      // offline map (2) or route database (3): CREATE with the package version, then where it is
      try {
        String path = OfflinePackages.path(ftp.home, request.flag, data);
        out.writeByte((byte) UpdateCode.CREATE.getValue());
        out.writeInt(OfflinePackages.VERSION);
        writeFtp(out, path);
      } catch (IOException | RuntimeException | LinkageError e) {
        StubServer.log("offline package " + request.flag + ": " + e);
        out = PacketReader.newWriter();
        out.writeByte((byte) UpdateCode.NO_THING.getValue());
      }
    } else {
      out.writeByte((byte) UpdateCode.NO_THING.getValue());
    }
    out.writeInt(content.getAsJsonObject("survey").get("eventId").getAsInt());
    return out.toByteArray();
  }

  private void writeFtp(PacketReader out, String path) {
    out.writeString(FtpStub.HOST + ":" + ftp.port);
    out.writeString(FtpStub.USER);
    out.writeString(FtpStub.PASSWORD);
    out.writeString(path);
  }

  /** A page of the articles of one type, newest first: byte code 0, byte count, the articles. */
  private byte[] articles(ArticleController.ArticleRequest request) {
    List<JsonObject> list = new ArrayList<>();
    for (JsonElement e : content.getAsJsonArray("articles")) {
      JsonObject a = e.getAsJsonObject();
      if (a.get("type").getAsInt() == request.newsType && a.get("id").getAsInt() > request.startId) {
        list.add(a);
      }
    }
    list.sort((a, b) -> Long.compare(b.get("published").getAsLong(), a.get("published").getAsLong()));
    int from = Math.max(0, (request.pageIndex - 1) * request.limit);
    List<JsonObject> page = list.subList(Math.min(from, list.size()),
        Math.min(from + request.limit, list.size()));
    PacketReader out = PacketReader.newWriter();
    out.writeByte((byte) 0);
    out.writeByte((byte) page.size());
    for (JsonObject a : page) {
      int published = a.get("published").getAsInt();
      out.writeInt(a.get("id").getAsInt());
      out.writeString(a.get("title").getAsString());
      out.writeString(a.get("summary").getAsString());
      out.writeInt(published);
      out.writeInt(published);
      out.writeInt(published);
      // the app's url slot: NewsAdapter shows it under the title
      out.writeString(a.get("summary").getAsString());
      out.writeByte(a.get("type").getAsByte());
      out.writeString(a.get("imageUrl").getAsString());
      out.writeString(a.get("content").getAsString());
    }
    return out.toByteArray();
  }

  /**
   * RegisterResponse: code = the client id, userId = the status RegisterFragmentV2 reads: 1
   * registered (Facebook/Google, or a phone already verified), 2 code sent by SMS, 5 a phone
   * number that is not one.
   */
  private byte[] register(int clientId, UserRegisterController.RegisterParam account,
      ZonedDateTime now) {
    UserRegisterController.RegisterResponse reply = new UserRegisterController.RegisterResponse();
    reply.message = "";
    User user = users.get(clientId);
    for (User u : users.values()) {
      if (user == null && u.account.accountType == account.accountType
          && u.account.accountId != null && u.account.accountId.equals(account.accountId)) {
        user = u;
      }
    }
    if (account.accountType == 1 && (account.accountId == null
        || !account.accountId.replace(" ", "").matches("\\+?\\d{9,12}"))) {
      reply.code = clientId;
      reply.userId = 5;
      return Serializers.serialize(reply);
    }
    if (user == null) {
      user = new User(nextClientId.getAndIncrement());
      users.put(user.clientId, user);
    }
    user.account = account;
    user.firebaseToken = account.tokenId;
    reply.code = user.clientId;
    if (account.accountType != 1 || user.verified) {
      user.verified = true;
      reply.userId = 1;
    } else {
      user.oldSmsCode = user.smsCode;
      user.smsCode = String.format("%04d", random.nextInt(10000));
      user.smsTime = now.toEpochSecond();
      StubServer.log("SMS to " + account.accountId + ": your verification code is " + user.smsCode);
      reply.userId = 2;
    }
    return Serializers.serialize(reply);
  }

  /** ValidateSms status: 1 right code, 0 wrong, 2 a code sent before the last, 3 expired. */
  private byte verifySms(String phone, String countryCode, String extra, String code,
      ZonedDateTime now) {
    for (User u : users.values()) {
      if (u.smsCode == null || u.account.accountType != 1
          || !(phone.equals(u.account.accountId) || phone.equals(u.account.phoneNumber))) {
        continue;
      }
      if (code.equals(u.smsCode)) {
        if (now.toEpochSecond() - u.smsTime > SMS_VALID_SECONDS) return 3;
        u.verified = true;
        return 1;
      }
      return (byte) (code.equals(u.oldSmsCode) ? 2 : 0);
    }
    return 0;
  }

  /**
   * Notification: status 1 ends the follow of recordId; otherwise the follow is stored (new, or
   * replacing recordId's). The reply is the record id, 0 for a station or line not in the data.
   */
  private int follow(BusFollowParam param) {
    if (param.status == BusFollowParam.STATUS_INACTIVE) {
      return follows.remove(param.busId) == null ? 0 : param.busId;
    }
    boolean known = false;
    for (RouteFinder.Line line : finder.lines) {
      known |= line.code.equals(param.fleetCode);
    }
    if (!known || !finder.stations.containsKey(param.stationId)) {
      return 0;
    }
    int id = follows.containsKey(param.busId) ? param.busId : nextFollowId.getAndIncrement();
    follows.put(id, param);
    return id;
  }

  /**
   * AppState from the versions the app sent: data, app, articles and adverts newer than it has,
   * a survey it has not answered, offline packages newer than its own. The app's times are local
   * (AppUtils.addTimeZoneOffset), so the stored UTC seconds are shifted to Hanoi time.
   */
  private byte[] appState(int clientId, AppConfigController.AppConfigData sent) {
    JsonObject versions = content.getAsJsonObject("versions");
    long offset = ZONE.getRules().getOffset(StubServer.clock.instant()).getTotalSeconds();
    ConfigParam.AppState state = new ConfigParam.AppState();
    state.updateDatabase = sent.status < ftp.dumpVersion;
    state.updateSoft = sent.version < versions.get("latestApp").getAsInt();
    state.type = (byte) (sent.version < versions.get("minimumApp").getAsInt() ? 2
        : state.updateSoft ? 1 : 0);
    int news = 0;
    int featured = 0;
    for (JsonElement e : content.getAsJsonArray("articles")) {
      JsonObject a = e.getAsJsonObject();
      long local = a.get("published").getAsLong() + offset;
      if (a.get("type").getAsInt() == 0 && local > sent.updateTime) news++;
      if (a.get("type").getAsInt() == 1 && local > sent.expireTime) featured++;
    }
    state.articleNumber = (byte) Math.min(news, 127);
    state.articleFeatureNumber = (byte) Math.min(featured, 127);
    state.surveyNumber = sent.cacheTime != content.getAsJsonObject("survey").get("eventId").getAsInt();
    for (JsonElement e : content.getAsJsonArray("adverts")) {
      state.advertNumber |= e.getAsJsonObject().get("since").getAsLong() + offset > sent.serverTime;
    }
    state.updateMap = sent.maxItems < versions.get("offlineMap").getAsInt();
    state.updateDbOffline = sent.timeoutSeconds < versions.get("offlineRouteDb").getAsInt();
    // the app reads these two as the place-autocomplete service's url and key
    state.dbOfflineFile = StubServer.BASE_URL + StubServer.AUTOCOMPLETE_PATH;
    state.mapOfflineFile = StubServer.AUTOCOMPLETE_KEY;
    state.dbVersion = ftp.dumpVersion;
    state.mapVersion = versions.get("offlineMap").getAsInt();
    state.softVersion = versions.get("latestApp").getAsInt();
    User user = users.get(clientId);
    if (user != null && !sent.enabled && sent.configUrl != null && !sent.configUrl.isEmpty()) {
      user.firebaseToken = sent.configUrl;
    }
    return Serializers.serialize(state);
  }

  /**
   * Places-style autocomplete: streets and stations whose accent-free lower-case name contains
   * the query's, nearest the centre first (as with Places, location and radius bias the answer
   * and bound nothing: a street by its nearest station); each prediction carries the place's
   * "location" (a street at that station), which the app places the pick at.
   */
  String autocomplete(String input, double lat, double lng) {
    String query = SearchNormalizer.normalize(input.trim()).toLowerCase(Locale.ROOT);
    Map<String, JsonObject> found = new LinkedHashMap<>();
    List<RouteFinder.Station> nearestFirst = new ArrayList<>(finder.stations.values());
    nearestFirst.sort(Comparator.comparingDouble(s -> RouteFinder.distance(lat, lng, s.lat, s.lng)));
    for (RouteFinder.Station s : nearestFirst) {
      String street = finder.streets.get(s.street);
      if (street != null && SearchNormalizer.normalize(street).toLowerCase(Locale.ROOT).contains(query)) {
        found.computeIfAbsent(street, main -> prediction(main, "Hà Nội", s));
      }
      if (SearchNormalizer.normalize(s.name).toLowerCase(Locale.ROOT).contains(query)) {
        found.computeIfAbsent(s.name, main -> prediction(main, street != null ? street + ", Hà Nội" : "Hà Nội", s));
      }
    }
    JsonArray predictions = new JsonArray();
    found.values().forEach(predictions::add);
    JsonObject answer = new JsonObject();
    answer.add("predictions", predictions);
    answer.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
    return answer.toString();
  }

  /** One autocomplete prediction: its two lines, the full text and the place's location. */
  private static JsonObject prediction(String main, String secondary, RouteFinder.Station at) {
    JsonObject format = new JsonObject();
    format.addProperty("main_text", main);
    format.addProperty("secondary_text", secondary);
    JsonObject p = new JsonObject();
    p.addProperty("description", main + ", " + secondary);
    p.add("structured_formatting", format);
    JsonObject location = new JsonObject();
    location.addProperty("lat", at.lat);
    location.addProperty("lng", at.lng);
    p.add("location", location);
    return p;
  }

  /** The help items of one type from offset (count 0 = all), as HelpListController reads them. */
  private byte[] help(HelpListController.HelpRequestParam request) {
    List<JsonObject> items = new ArrayList<>();
    for (JsonElement e : content.getAsJsonArray("help")) {
      if (e.getAsJsonObject().get("type").getAsInt() == request.type) items.add(e.getAsJsonObject());
    }
    int from = Math.min(Math.max(0, request.offset), items.size());
    int to = request.count <= 0 ? items.size() : Math.min(items.size(), from + request.count);
    PacketReader out = PacketReader.newWriter();
    out.writeByte((byte) (to - from));
    for (JsonObject h : items.subList(from, to)) {
      out.writeInt(h.get("id").getAsInt());
      out.writeString(h.get("title").getAsString());
      out.writeString(h.get("content").getAsString());
      out.writeInt(h.get("order").getAsInt());
      out.writeInt(h.get("priority").getAsInt());
      out.writeInt(h.get("views").getAsInt());
      out.writeString(h.get("url").getAsString());
      out.writeByte(h.get("type").getAsByte());
      // the phone slot is the row's icon (HelpListAdapter), the email slot the page (HelpActivity)
      out.writeString(h.get("icon").getAsString());
      out.writeString(h.get("content").getAsString());
    }
    return out.toByteArray();
  }

  /**
   * UserReport: byte 0 (ErrorCode.NOT_ERROR), byte 1 (send the photo), then where to upload it;
   * a feedback type not in the data gets INVALIDE_VALUE's code.
   */
  private byte[] report(int clientId, PacketReader in) {
    boolean located = in.readByte() == 1;
    String where = located ? in.readInt() + "," + in.readInt() : "-";
    String[] text = {in.readString(), in.readString(), in.readString(), in.readString(), in.readString()};
    int type = in.readByte();
    PacketReader out = PacketReader.newWriter();
    boolean known = false;
    for (JsonElement e : data.getAsJsonArray("feedbackTypes")) {
      known |= e.getAsJsonObject().get("id").getAsInt() == type;
    }
    if (!known) {
      out.writeByte((byte) ErrorCode.INVALIDE_VALUE.getCode());
      return out.toByteArray();
    }
    reports.add(clientId + " type " + type + " at " + where + ": " + String.join(" | ", text));
    out.writeByte((byte) ErrorCode.NOT_ERROR.getCode());
    out.writeByte((byte) 1);
    writeFtp(out, FtpStub.REPORT_DIR + "/report-" + reports.size() + ".jpg");
    return out.toByteArray();
  }

  /**
   * TicketRegisterAdd, written as TicketRegisterResponse reads it: byte status (StatusTicketRegister:
   * 0 success, 3 for a missing name, 8 for neither a known ticket office nor a delivery to a known
   * district and an address), message (the new ticket code), int ticket
   * id, byte result type 1 = registered, then the FTP server, user and password the photos go to.
   * The registration is kept for GetTicketRegisterByCode.
   */
  private byte[] registerTicket(TicketRegisterRequest request, ZonedDateTime now) {
    JsonObject office = null;
    for (JsonElement e : data.getAsJsonArray("tickets")) {
      if (e.getAsJsonObject().get("id").getAsInt() == request.endStationId) office = e.getAsJsonObject();
    }
    // delivery (RegistryLayout's get-ticket dialog): office -1, district id in birthDate, address in phone
    for (JsonElement e : data.getAsJsonArray("districts")) {
      if (e.getAsJsonObject().get("id").getAsInt() == request.birthDate
          && request.phone != null && !request.phone.trim().isEmpty()) {
        office = new JsonObject();
        office.addProperty("name", request.phone + ", " + e.getAsJsonObject().get("name").getAsString());
        office.addProperty("address", office.get("name").getAsString());
        office.addProperty("phone", request.registerName);
      }
    }
    PacketReader out = PacketReader.newWriter();
    if (office == null || request.fullName == null || request.fullName.trim().isEmpty()) {
      out.writeByte((byte) (office == null ? 8 : 3));
      out.writeString(office == null ? "Chưa chọn điểm nhận vé" : "Chưa nhập họ tên");
      return out.toByteArray();
    }
    int id = nextTicketId.getAndIncrement();
    String code = String.format("VT%02d%02d%05d", now.getYear() % 100, now.getMonthValue(), id);
    JsonObject fleet = finder.fleets.get(request.ticketPrice);
    String line = fleet == null ? "Liên tuyến" : fleet.get("name").getAsString();
    boolean priority = request.routeId == 2; // RegistryLayout.PrioritySubject: 1 normal, 2 priority
    TicketLookupController.TicketLookupResponse ticket = new TicketLookupController.TicketLookupResponse();
    // LookupRegistedTicketLayout shows routeName as the state, endStation (no vehicle number) as
    // the pickup place, ticketPrice as the pickup date (the app's seconds) and note3 as the note
    ticket.routeName = "Đã đăng ký, chờ nhận vé";
    ticket.startStation = office.get("name").getAsString();
    ticket.endStation = ticket.startStation;
    ticket.ticketPrice = request.startStationId;
    ticket.passengerName = request.fullName;
    ticket.passengerType = request.routeId;
    ticket.seatCount = 1;
    ticket.ticketCode = code;
    ticket.issueDate = now.format(DAY);
    ticket.issuePlace = office.get("address").getAsString();
    ZonedDateTime from = request.startStationId > 0
        ? ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(request.startStationId), ZONE) : now;
    ticket.validFrom = from.format(DAY);
    ticket.validTo = from.plusMonths(1).format(DAY);
    ticket.status = "Đã đăng ký, chờ nhận vé";
    ticket.vehicleNumber = "";
    ticket.driverName = "";
    ticket.companyName = "";
    ticket.contactPhone = office.get("phone").getAsString();
    ticket.note1 = request.schoolName;
    ticket.note2 = request.priorityGroup;
    ticket.note3 = line + ": " + (priority ? "55.000đ" : "100.000đ") + "/tháng";
    tickets.put(code, ticket);
    out.writeByte((byte) 0);
    out.writeString(code);
    out.writeInt(id);
    out.writeByte((byte) 1);
    // the photos' FTP server, account and password (the app uploads to them right after)
    out.writeString(FtpStub.HOST + ":" + ftp.port);
    out.writeString(FtpStub.USER);
    out.writeString(FtpStub.PASSWORD);
    return out.toByteArray();
  }

  /**
   * The advert of the page: link, image, expiry (s), campaign code, most shows; a page without
   * one gets width 0, which makes the app drop its stored advert.
   */
  private byte[] advert(AdvertisementController.AdvertRequest request) {
    AdvertisementController.AdvertResponse reply = new AdvertisementController.AdvertResponse();
    reply.title = "";
    reply.imageUrl = "";
    for (JsonElement e : content.getAsJsonArray("adverts")) {
      JsonObject a = e.getAsJsonObject();
      if (a.get("page").getAsInt() != request.pageIndex) continue;
      reply.title = a.get("link").getAsString();
      reply.imageUrl = StubServer.BASE_URL + "/adv/" + a.get("campaign").getAsInt() + ".png";
      reply.advertId = a.get("expires").getAsInt();
      reply.width = a.get("campaign").getAsInt();
      reply.height = a.get("maxShows").getAsInt();
    }
    return Serializers.serialize(reply);
  }
}
