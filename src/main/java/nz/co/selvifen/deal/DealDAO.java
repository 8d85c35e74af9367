/*
 * Maps deals and claimed vouchers between their model objects and SQLite rows, and runs the
 * lookups on those tables. Each build method fills ContentValues with the same column names that
 * its row reader later reads, so the two must change together. The query methods build SQL from
 * the VoucherDBConstants names, read the cursor's rows and close the cursor before returning.
 * getDeals instead builds deals from a JSON array and keeps only those whose POI is already stored
 * in the shared database.
 */
package nz.co.selvifen.deal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import nz.co.selvifen.db.DataManager;
import nz.co.selvifen.poi.POIDAO;
import nz.co.selvifen.util.LogSelviFen;

import org.json.JSONArray;
import org.json.JSONException;

public class DealDAO extends DAO {

  /**
   * The deal's id goes into voucher_id, which getDeal later filters on; dates go through putDate,
   * and the active flag is stored as 1 or 0.
   */
  public ContentValues buildContentValues(Deal r) {
    ContentValues cv = new ContentValues();
    cv.put("voucher_id", putLong(r.getId()));
    cv.put("poi_id", putLong(r.getPoi_id()));
    cv.put("title", r.getTitle());
    cv.put("description", r.getDescription());
    cv.put("terms_and_conditions", r.getTerms_and_conditions());
    cv.put("price", putLong(r.getPrice()));
    cv.put("discount", r.getDiscount());
    cv.put("fee", putInt(r.getFee()));
    cv.put("starts_at", putDate(r.getStarts_at()));
    cv.put("ends_at", putDate(r.getEnds_at()));
    cv.put("claimed_count", putInt(r.getClaimed_count()));
    cv.put("redemptions", putInt(r.getRedemptions()));
    cv.put("maximum_redemptions", putInt(r.getMaximum_redemptions()));
    cv.put("maximum_redemptions_per_user",
        putInt(r.getMaximum_redemptions_per_user()));
    cv.put("radius", r.getRadius());
    cv.put("active", putBoolean(r.isActive()));
    cv.put("latitude", putDouble(r.getLat()));
    cv.put("longitude", putDouble(r.getLon()));
    cv.put("poi_icon", putInt(r.getPoi_icon()));
    cv.put("distance", putDouble(r.getDistance()));
    cv.put("redemption_type", r.getRedemptionType());
    return cv;
  }

  /**
   * Reads the cursor's current row back into a Deal, undoing buildContentValues column by column;
   * the caller must have positioned the cursor on a row first.
   */
  public Deal getResultFromRow(Cursor c) {
    Deal deal = new Deal();
    deal.setId(getLong(c, "voucher_id"));
    deal.setPoi_id(getLong(c, "poi_id"));
    deal.setTitle(getString(c, "title"));
    deal.setDescription(getString(c, "description"));
    deal.setTerms_and_conditions(getString(c, "terms_and_conditions"));
    deal.setPrice(getLong(c, "price"));
    deal.setDiscount(getFloat(c, "discount"));
    deal.setFee(getInt(c, "fee"));
    deal.setStarts_at(getDate(c, "starts_at"));
    deal.setEnds_at(getDate(c, "ends_at"));
    deal.setClaimed_count(getInt(c, "claimed_count"));
    deal.setRedemptions(getInt(c, "redemptions"));
    deal.setMaximum_redemptions(getInt(c, "maximum_redemptions"));
    deal.setMaximum_redemptions_per_user(getInt(c, "maximum_redemptions_per_user"));
    deal.setRadius(getFloat(c, "radius"));
    deal.setActive(getBoolean(c, "active"));
    deal.setLon(getDouble(c, "longitude"));
    deal.setLat(getDouble(c, "latitude"));
    deal.setPoi_icon(getInt(c, "poi_icon"));
    deal.setDistance(getDouble(c, "distance"));
    deal.setRedemptionType(getString(c, "redemption_type"));

    return deal;
  }

  /**
   * Builds a row for the claimed-voucher table; getVoucherResultFromRow reads these three columns
   * back.
   */
  public ContentValues buildVoucherContentValues(Voucher voucher) {
    ContentValues cv = new ContentValues();
    cv.put(VoucherDBConstants.poiIdForDeal, putLong(voucher.getPoiId()));
    cv.put(VoucherDBConstants.dealId, putLong(voucher.getDealID()));
    cv.put(VoucherDBConstants.vouchers, voucher.getVouchers());

    return cv;
  }

  public Voucher getVoucherResultFromRow(Cursor c) {
    Voucher voucher = new Voucher();
    voucher.setDealID(getLong(c, VoucherDBConstants.dealId));
    voucher.setPoiId(getLong(c, VoucherDBConstants.poiIdForDeal));
    voucher.setVouchers(getString(c, VoucherDBConstants.vouchers));

    return voucher;
  }

  //given a JSONArray, return the deals whose POI exists locally; null on a JSON error
  public static List<Deal> getDeals(JSONArray array) {
    try {
      List<Deal> deals = new ArrayList<Deal>();
      for (int i = 0; i < array.length(); i++) {
        Deal deal = new Deal(array.getJSONObject(i));
        // Each deal costs one POI lookup in the DataManager database, and deals whose POI is not
        // stored are dropped silently, so an empty list can mean that no POIs matched.
        if (POIDAO.poiExists(DataManager.GetInstance().getDatabase(), deal.getPoi_id())) {
          deals.add(deal);
        }
      }
      return deals;
    } catch (JSONException e) {
      e.printStackTrace();
      LogSelviFen.d("DEALDAO", "returning null");
      return null;
    }
  }

  public String getVouchersForDeal(SQLiteDatabase db, long dealID) {
    // This placeholder is returned unchanged when no claimed row matches dealID, so a missing
    // claim gives this string rather than null.
    String vouchers = "['vouchers': 'Error']";
    String sql = "SELECT * FROM " + VoucherDBConstants.claimed_voucher_table_name + " WHERE " + VoucherDBConstants.dealId + " = " + dealID + ";";
    Cursor c = db.rawQuery(sql, null);

    if (c != null && c.getCount() != 0) {
      // Only the first matching row is read, even if several claims share the deal id.
      c.moveToFirst();
      Voucher voucher = getVoucherResultFromRow(c);
      vouchers = voucher.getVouchers();
    }
    if (c != null)
      c.close();
    //return the vouchers part of the Voucher
    return vouchers;
  }

  public Deal getDeal(SQLiteDatabase db, long dealID) {
    Deal deal = null;

    // Deals are keyed by voucher_id, which buildContentValues fills from the deal's id; null is
    // returned when no row matches.
    String sql = "SELECT * FROM " + VoucherDBConstants.voucher_table_name + " WHERE " +
        VoucherDBConstants.voucher_id + " = " + dealID + ";";
    Cursor c = db.rawQuery(sql, null);

    if (c != null && c.getCount() != 0) {
      c.moveToFirst();
      deal = getResultFromRow(c);
    }
    if (c != null)
      c.close();
    return deal;
  }

  public String[] getDealCodes(SQLiteDatabase db, long dealID) {
    String[] voucherCodes = null;
    String sql = "SELECT " + VoucherDBConstants.vouchers + " FROM "
        + VoucherDBConstants.claimed_voucher_table_name
        + " WHERE " + VoucherDBConstants.dealId + " = "
        + dealID + ";";
    Cursor c = db.rawQuery(sql, null);

    if (c != null && c.getCount() != 0) {
      // The array is sized from the row count and filled by the do-while, one entry per matching
      // row; with no rows the result stays null, not an empty array.
      voucherCodes = new String[c.getCount()];
      c.moveToFirst();
      int i = 0;
      do {
        voucherCodes[i] = c.getString(0);
        i++;
      } while (c.moveToNext());
    }
    if (c != null)
      c.close();

    return voucherCodes;
  }

  public long insertVouchers(SQLiteDatabase db, Voucher voucher) {
    // SQLiteDatabase.insert returns the new row id, or -1 on failure.
    return db.insert(VoucherDBConstants.claimed_voucher_table_name, null, buildVoucherContentValues(voucher));
  }

  /**
   * Returns the ids of the claimed deals for a particular POI.
   *
   * @return null if none found.
   */
  public String[] getClaimedDealsForPoi(SQLiteDatabase db, long poiIdForDeal) {
    String[] dealIDs = null;
    String sql = "SELECT " + VoucherDBConstants.dealId + " FROM "
        + VoucherDBConstants.claimed_voucher_table_name
        + " WHERE " + VoucherDBConstants.poiIdForDeal + " = "
        + poiIdForDeal + ";";
    Cursor c = db.rawQuery(sql, null);

    if (c != null && c.getCount() != 0) {
      // The query selects a single column, so index 0 holds each deal id, which is returned as
      // text.
      dealIDs = new String[c.getCount()];
      c.moveToFirst();
      int i = 0;
      do {
        dealIDs[i] = c.getString(0);
        i++;
      } while (c.moveToNext());
    }
    if (c != null)
      c.close();

    return dealIDs;
  }



}
