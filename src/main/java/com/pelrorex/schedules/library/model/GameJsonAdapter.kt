/*
 * Converts Game objects to and from compact JSON objects whose keys are short codes such as "gst"
 * or "hs". Reading walks the object once and matches each key by index against a fixed options
 * table. It decodes each value with a delegate adapter built once from the shared Moshi instance,
 * then overlays what it found onto a default Game through copy. Writing emits every property under
 * the same short key and in the same order, so the options table, the branches in fromJson and the
 * writes in toJson must be edited together.
 */
package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.model.baseball.BaseballLiveStatus
import com.pelrorex.schedules.library.model.football.FootballLiveStatus
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.joda.time.DateTime

/**
 * Needs Game to have a no-argument constructor and a copy method, because decoding starts from
 * Game() and copies the found values onto it.
 */
class GameJsonAdapter(moshi: Moshi) : JsonAdapter<Game>() {
  /**
   * Each name's position here is the index that selectName returns, so the name at position n is
   * handled by branch n in fromJson. Inserting or reordering a name shifts every later branch. For
   * example, "hs" sits at index 9 and lands in homeScore.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "dt", "lid", "hid",
      "aid", "gst", "st", "stk", "cga", "hs", "as", "gt", "gs", "sd", "bw", "tv", "rd", "cp", "wk",
      "o", "ad", "lp", "lv", "lc", "fblv", "bblv", "bx", "pre", "pl", "tu")

  /**
   * Int::class.java is the primitive int type, which rejects JSON null. This one adapter serves
   * id, leagueId, homeId, awayId, homeScore and awayScore. The trailing string is only a label for
   * the lookup, so it need not match every field it serves.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id")

  /**
   * Shared by every optional text field: dt, statusKey, gameType, gameSeries, stadium, bowl, tv,
   * radio, week and ticketUrl. Moshi's String adapter passes JSON null through as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "dt")

  private val dateTimeAdapter: JsonAdapter<DateTime> = moshi.adapter(DateTime::class.java,
      emptySet(), "start")

  /**
   * This is the same String lookup as the nullable one, typed non-null for status. A JSON null
   * still decodes to null, and the throw in fromJson rejects it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "closeGameNotified")

  /**
   * javaObjectType asks for the boxed Integer adapter, which accepts JSON null, unlike the
   * primitive one in intAdapter.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "currentPeriod")

  /**
   * Nested model types such as Odds, Boxscore and the live statuses each get their adapter from
   * the same Moshi instance, so whatever is registered there decides their JSON shape.
   */
  private val nullableOddsAdapter: JsonAdapter<Odds?> = moshi.adapter(Odds::class.java,
      emptySet(), "odds")

  /**
   * Built from a parameterized List<String> type so that Moshi knows the element type, which
   * List::class alone would not carry.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "availableData")

  private val nullableListPreviewAdapter: JsonAdapter<ListPreview?> =
      moshi.adapter(ListPreview::class.java, emptySet(), "listPreview")

  /**
   * live, footballLive and baseballLive come from separate keys (lv, fblv, bblv) and are decoded
   * independently, so any mix of them may be set on one Game.
   */
  private val nullableLiveStatusAdapter: JsonAdapter<LiveStatus?> =
      moshi.adapter(LiveStatus::class.java, emptySet(), "live")

  private val nullableListCompleteAdapter: JsonAdapter<ListComplete?> =
      moshi.adapter(ListComplete::class.java, emptySet(), "listComplete")

  private val nullableFootballLiveStatusAdapter: JsonAdapter<FootballLiveStatus?> =
      moshi.adapter(FootballLiveStatus::class.java, emptySet(), "footballLive")

  private val nullableBaseballLiveStatusAdapter: JsonAdapter<BaseballLiveStatus?> =
      moshi.adapter(BaseballLiveStatus::class.java, emptySet(), "baseballLive")

  private val nullableBoxscoreAdapter: JsonAdapter<Boxscore?> =
      moshi.adapter(Boxscore::class.java, emptySet(), "boxscore")

  private val nullablePreviewAdapter: JsonAdapter<Preview?> =
      moshi.adapter(Preview::class.java, emptySet(), "preview")

  private val nullableGamePlaysAdapter: JsonAdapter<GamePlays?> =
      moshi.adapter(GamePlays::class.java, emptySet(), "plays")

  /**
   * Reads one JSON object into a Game. Non-null properties are held in nullable locals, where null
   * means the key was not seen. Nullable properties also get a Set flag, so an explicit JSON null
   * can be told apart from a missing key. Keys may arrive in any order, and a repeated key keeps
   * its last value.
   */
  override fun fromJson(reader: JsonReader): Game {
    var id: Int? = null
    var dt: String? = null
    var dtSet = false
    var leagueId: Int? = null
    var homeId: Int? = null
    var awayId: Int? = null
    var start: DateTime? = null
    var status: String? = null
    var statusKey: String? = null
    var statusKeySet = false
    var closeGameNotified: Boolean? = null
    var homeScore: Int? = null
    var awayScore: Int? = null
    var gameType: String? = null
    var gameTypeSet = false
    var gameSeries: String? = null
    var gameSeriesSet = false
    var stadium: String? = null
    var stadiumSet = false
    var bowl: String? = null
    var bowlSet = false
    var tv: String? = null
    var tvSet = false
    var radio: String? = null
    var radioSet = false
    var currentPeriod: Int? = null
    var currentPeriodSet = false
    var week: String? = null
    var weekSet = false
    var odds: Odds? = null
    var oddsSet = false
    var availableData: List<String>? = null
    var availableDataSet = false
    var listPreview: ListPreview? = null
    var listPreviewSet = false
    var live: LiveStatus? = null
    var liveSet = false
    var listComplete: ListComplete? = null
    var listCompleteSet = false
    var footballLive: FootballLiveStatus? = null
    var footballLiveSet = false
    var baseballLive: BaseballLiveStatus? = null
    var baseballLiveSet = false
    var boxscore: Boxscore? = null
    var boxscoreSet = false
    var preview: Preview? = null
    var previewSet = false
    var plays: GamePlays? = null
    var playsSet = false
    var ticketUrl: String? = null
    var ticketUrlSet = false
    // Fails if the next token is not the start of an object, so a JSON null or an array in place
    // of a whole Game is an error here.
    reader.beginObject()
    while (reader.hasNext()) {
      // Consumes the name and returns its index in options when it matches. For an unknown name it
      // returns -1 without consuming it.
      when (reader.selectName(options)) {
        // A required value that is explicitly null is rejected with the JSON path. A missing key
        // is not rejected, because the default from Game() covers it later.
        0 -> id = intAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        // Nullable properties store whatever was decoded, null included, and raise their flag so
        // that copy keeps that value.
        1 -> {
      dt =           nullableStringAdapter.fromJson(reader)
      dtSet = true
      }
        2 -> leagueId = intAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'leagueId' was null at ${reader.path}")
        3 -> homeId = intAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'homeId' was null at ${reader.path}")
        4 -> awayId = intAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'awayId' was null at ${reader.path}")
        5 -> start = dateTimeAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'start' was null at ${reader.path}")
        6 -> status = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        7 -> {
      statusKey =           nullableStringAdapter.fromJson(reader)
      statusKeySet = true
      }
        8 -> closeGameNotified = booleanAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'closeGameNotified' was null at ${reader.path}")
        9 -> homeScore = intAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'homeScore' was null at ${reader.path}")
        10 -> awayScore = intAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'awayScore' was null at ${reader.path}")
        11 -> {
      gameType =           nullableStringAdapter.fromJson(reader)
      gameTypeSet = true
      }
        12 -> {
      gameSeries =           nullableStringAdapter.fromJson(reader)
      gameSeriesSet = true
      }
        13 -> {
      stadium =           nullableStringAdapter.fromJson(reader)
      stadiumSet = true
      }
        14 -> {
      bowl =           nullableStringAdapter.fromJson(reader)
      bowlSet = true
      }
        15 -> {
      tv =           nullableStringAdapter.fromJson(reader)
      tvSet = true
      }
        16 -> {
      radio =           nullableStringAdapter.fromJson(reader)
      radioSet = true
      }
        17 -> {
      currentPeriod =           nullableIntAdapter.fromJson(reader)
      currentPeriodSet = true
      }
        18 -> {
      week =           nullableStringAdapter.fromJson(reader)
      weekSet = true
      }
        19 -> {
      odds =           nullableOddsAdapter.fromJson(reader)
      oddsSet = true
      }
        20 -> {
      availableData =           nullableListOfStringAdapter.fromJson(reader)
      availableDataSet = true
      }
        21 -> {
      listPreview =           nullableListPreviewAdapter.fromJson(reader)
      listPreviewSet = true
      }
        22 -> {
      live =           nullableLiveStatusAdapter.fromJson(reader)
      liveSet = true
      }
        23 -> {
      listComplete =           nullableListCompleteAdapter.fromJson(reader)
      listCompleteSet = true
      }
        24 -> {
      footballLive =           nullableFootballLiveStatusAdapter.fromJson(reader)
      footballLiveSet = true
      }
        25 -> {
      baseballLive =           nullableBaseballLiveStatusAdapter.fromJson(reader)
      baseballLiveSet = true
      }
        26 -> {
      boxscore =           nullableBoxscoreAdapter.fromJson(reader)
      boxscoreSet = true
      }
        27 -> {
      preview =           nullablePreviewAdapter.fromJson(reader)
      previewSet = true
      }
        28 -> {
      plays =           nullableGamePlaysAdapter.fromJson(reader)
      playsSet = true
      }
        29 -> {
      ticketUrl =           nullableStringAdapter.fromJson(reader)
      ticketUrlSet = true
      }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName must come first, because a -1 from selectName leaves the name unread.
          // skipValue then discards the whole value, nested objects and arrays included, so
          // unknown keys do not break decoding.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace, leaving the reader positioned after this object for the caller.
    reader.endObject()
    // Supplies the values for every key that was not present. For example, JSON {"id":7,"tv":null}
    // gives id 7 and tv null. Every other property comes from Game(), including leagueId and
    // start, even though those two are required when present.
    val result = Game()

    // Required fields use the elvis form, because their locals can only be null when the key was
    // missing. Nullable fields test their flag instead, since a null local there may be an
    // explicit null.
    return result.copy(
        id = id ?: result.id,
        dt = if (dtSet) dt else result.dt,
        leagueId = leagueId ?: result.leagueId,
        homeId = homeId ?: result.homeId,
        awayId = awayId ?: result.awayId,
        start = start ?: result.start,
        status = status ?: result.status,
        statusKey = if (statusKeySet) statusKey else result.statusKey,
        closeGameNotified = closeGameNotified ?: result.closeGameNotified,
        homeScore = homeScore ?: result.homeScore,
        awayScore = awayScore ?: result.awayScore,
        gameType = if (gameTypeSet) gameType else result.gameType,
        gameSeries = if (gameSeriesSet) gameSeries else result.gameSeries,
        stadium = if (stadiumSet) stadium else result.stadium,
        bowl = if (bowlSet) bowl else result.bowl,
        tv = if (tvSet) tv else result.tv,
        radio = if (radioSet) radio else result.radio,
        currentPeriod = if (currentPeriodSet) currentPeriod else result.currentPeriod,
        week = if (weekSet) week else result.week,
        odds = if (oddsSet) odds else result.odds,
        availableData = if (availableDataSet) availableData else result.availableData,
        listPreview = if (listPreviewSet) listPreview else result.listPreview,
        live = if (liveSet) live else result.live,
        listComplete = if (listCompleteSet) listComplete else result.listComplete,
        footballLive = if (footballLiveSet) footballLive else result.footballLive,
        baseballLive = if (baseballLiveSet) baseballLive else result.baseballLive,
        boxscore = if (boxscoreSet) boxscore else result.boxscore,
        preview = if (previewSet) preview else result.preview,
        plays = if (playsSet) plays else result.plays,
        ticketUrl = if (ticketUrlSet) ticketUrl else result.ticketUrl
    )
  }

  /**
   * With a writer that does not serialize nulls, Moshi drops both the name and the value of each
   * null property. On reading back, that property's flag stays false, so if Game() gives it a
   * non-null default, the default comes back instead of null.
   */
  override fun toJson(writer: JsonWriter, value: Game?) {
    // A null Game is rejected here. Calling nullSafe() on this adapter handles null before it
    // reaches this method.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("dt")
    nullableStringAdapter.toJson(writer, value.dt)
    writer.name("lid")
    intAdapter.toJson(writer, value.leagueId)
    writer.name("hid")
    intAdapter.toJson(writer, value.homeId)
    writer.name("aid")
    intAdapter.toJson(writer, value.awayId)
    writer.name("gst")
    dateTimeAdapter.toJson(writer, value.start)
    writer.name("st")
    stringAdapter.toJson(writer, value.status)
    writer.name("stk")
    nullableStringAdapter.toJson(writer, value.statusKey)
    writer.name("cga")
    // booleanAdapter is the primitive boolean adapter, and closeGameNotified is non-null, so this
    // key is written as true or false whenever it is emitted.
    booleanAdapter.toJson(writer, value.closeGameNotified)
    writer.name("hs")
    intAdapter.toJson(writer, value.homeScore)
    writer.name("as")
    intAdapter.toJson(writer, value.awayScore)
    writer.name("gt")
    nullableStringAdapter.toJson(writer, value.gameType)
    writer.name("gs")
    nullableStringAdapter.toJson(writer, value.gameSeries)
    writer.name("sd")
    nullableStringAdapter.toJson(writer, value.stadium)
    writer.name("bw")
    nullableStringAdapter.toJson(writer, value.bowl)
    writer.name("tv")
    nullableStringAdapter.toJson(writer, value.tv)
    writer.name("rd")
    nullableStringAdapter.toJson(writer, value.radio)
    writer.name("cp")
    nullableIntAdapter.toJson(writer, value.currentPeriod)
    writer.name("wk")
    nullableStringAdapter.toJson(writer, value.week)
    writer.name("o")
    nullableOddsAdapter.toJson(writer, value.odds)
    writer.name("ad")
    nullableListOfStringAdapter.toJson(writer, value.availableData)
    writer.name("lp")
    nullableListPreviewAdapter.toJson(writer, value.listPreview)
    writer.name("lv")
    nullableLiveStatusAdapter.toJson(writer, value.live)
    writer.name("lc")
    nullableListCompleteAdapter.toJson(writer, value.listComplete)
    writer.name("fblv")
    nullableFootballLiveStatusAdapter.toJson(writer, value.footballLive)
    writer.name("bblv")
    nullableBaseballLiveStatusAdapter.toJson(writer, value.baseballLive)
    writer.name("bx")
    nullableBoxscoreAdapter.toJson(writer, value.boxscore)
    writer.name("pre")
    nullablePreviewAdapter.toJson(writer, value.preview)
    writer.name("pl")
    nullableGamePlaysAdapter.toJson(writer, value.plays)
    writer.name("tu")
    nullableStringAdapter.toJson(writer, value.ticketUrl)
    writer.endObject()
  }

  /**
   * Gives a fixed label naming the Game type for logs and debugging output.
   */
  override fun toString(): String = "GeneratedJsonAdapter(Game)"
}
