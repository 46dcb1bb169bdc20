/*
 * Manages an OrmLite SQLite database with Venues and Attachment tables: onCreate builds both,
 * onUpgrade drops and rebuilds them, and DAOs are created lazily and cached until close. Writes go
 * through insertVenueses on a background AsyncTask. getVenuesOrderByNear and getVenuesByCondition
 * run on the caller's thread, compute each venue's distance from a given point, rebuild its
 * attachment from the stored imgPath and sort nearest first. The getVenuesByLimit overloads filter
 * an already loaded list by distance without touching the database.
 */
package cn.qualeria.shCultureCloud.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import cn.qualeria.shCultureCloud.dto.Attachment;
import cn.qualeria.shCultureCloud.dto.Venues;
import cn.qualeria.shCultureCloud.util.BaseLog;
import cn.qualeria.shCultureCloud.util.CommonUtil;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "cn.tt100.cultureCloud.util.db";

	private static final int DATABASE_VERSION = 1;

	private final String LOG_NAME = this.getClass().getName();

	/**
	 * Cached DAOs are null until first requested and are reset to null by close, so a getter
	 * called after close asks OrmLite for a fresh DAO.
	 */
	private Dao<Venues, Integer> venuesDao = null;

	private Dao<Attachment, Integer> attachmentDao = null;

	public DatabaseHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase arg0, ConnectionSource connectionSource) {
		try {

			TableUtils.createTable(connectionSource, Venues.class);
			TableUtils.createTable(connectionSource, Attachment.class);

		} catch (SQLException e) {
		}

	}

	/**
	 * Any version change discards every stored venue and attachment, since both tables are dropped
	 * (ignoring missing ones) and recreated empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, ConnectionSource connectionSource,
						  int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, Venues.class, true);
			TableUtils.dropTable(connectionSource, Attachment.class, true);

			onCreate(arg0, connectionSource);
		} catch (SQLException e) {
		}
	}

	@Override
	public void close() {
		super.close();
		venuesDao = null;
		attachmentDao = null;
	}

	public Dao<Venues, Integer> getVenuesDao() throws SQLException {
		if (this.venuesDao == null) {
			this.venuesDao = getDao(Venues.class);
		}
		return venuesDao;
	}

	/**
	 * Returns at once; the inserts run later on a background thread, so callers cannot tell when
	 * they finish or whether they succeeded.
	 */
	public void insertVenueses(final List<Venues> venueses) {

		DBOptTask task = new DBOptTask(new Runnable() {
			public void run() {
				if (venueses != null) {
					Dao<Venues, Integer> dao;
					try {
						dao = getVenuesDao();
						for (Venues v : venueses) {
							if (v.attachment != null) {
								// The attachment's file path is copied into imgPath, the value the
								// query methods later read back to rebuild the attachment.
								v.imgPath = v.attachment.filePath;
							}
                            // Each venue is inserted or updated by id one at a time; an exception
                            // stops the loop, leaving earlier venues written and later ones
                            // skipped.
                            dao.createOrUpdate(v);
                            BaseLog.printLog(DatabaseHelper.this, "数据提交!");
						}

					} catch (SQLException e) {
						e.printStackTrace();
						BaseLog.printLog(DatabaseHelper.this, "数据回滚失败!");
					}
				}
			}
		});
		task.execute();
	}

	public List<Venues> getVenuesOrderByNear(double lat, double lng) throws SQLException {
		Dao<Venues, Integer> dao = getVenuesDao();
		List<Venues> venueses = dao.queryForAll();
		for (Venues v : venueses) {
			// Distance is recomputed on every call from the given point, so the stored value is
			// never relied on.
			v.distance = CommonUtil.getDistance(lat, lng, v.lat, v.log);
			v.attachment = new Attachment();
			v.attachment.filePath = v.imgPath;
		}
		// Ascending by distance; equal distances compare as 0, so their order from queryForAll is
		// kept by the stable sort.
		Collections.sort(venueses, new Comparator<Venues>() {
			@Override
			public int compare(Venues lhs, Venues rhs) {
				if (lhs.distance < rhs.distance) {
					return -1;
				} else if (lhs.distance > rhs.distance) {
					return 1;
				}
				return 0;
			}
		});
		return venueses;
	}

	public List<Venues> getVenuesByCondition(double lat, double lng, String area, String type) throws SQLException {
		Dao<Venues, Integer> dao = getVenuesDao();
		QueryBuilder<Venues, Integer> qb = dao.queryBuilder();
		// Each non-null filter adds an equality test; with both null no where clause is set and
		// every venue is returned.
		if (area == null && type != null) {
			qb.where().eq("venuesType", type);
		} else if (area != null && type == null) {
			qb.where().eq("area", area);
		} else if (area != null && type != null) {
			qb.where().eq("area", area).and().eq("venuesType", type);
		}

		PreparedQuery<Venues> pq = qb.prepare();
		List<Venues> venueses = dao.query(pq);
		for (Venues v : venueses) {
			v.distance = CommonUtil.getDistance(lat, lng, v.lat, v.log);
			v.attachment = new Attachment();
			v.attachment.filePath = v.imgPath;
		}
		Collections.sort(venueses, new Comparator<Venues>() {
			@Override
			public int compare(Venues lhs, Venues rhs) {
				if (lhs.distance < rhs.distance) {
					return -1;
				} else if (lhs.distance > rhs.distance) {
					return 1;
				}
				return 0;
			}
		});
		return venueses;
	}

	public Venues getVenuesById(String id) throws SQLException {
		Dao<Venues, Integer> dao = getVenuesDao();
		QueryBuilder<Venues, Integer> qb = dao.queryBuilder();
		// The id is compared as given, though the DAO's id type is Integer; no row gives null, and
		// then no attachment is built.
		qb.where().eq("id", id);
		PreparedQuery<Venues> pq = qb.prepare();
		Venues venues = dao.queryForFirst(pq);
		if (venues != null) {
			venues.attachment = new Attachment();
			venues.attachment.filePath = venues.imgPath;
		}
		return venues;
	}

	public List<Venues> getVenuesByLimit(List<Venues> venueses, int limit, double lat, double lng) {
		List<Venues> newVenues = new ArrayList<Venues>();
		for (Venues v : venueses) {
			double distance = CommonUtil.getDistance(lat, lng, v.lat, v.log);
			// Inclusive bound: with limit 1000 a venue at distance exactly 1000 is kept.
			if (distance <= limit) {
				newVenues.add(v);
			}
		}
		return newVenues;
	}

	public List<Venues> getVenuesByLimit(List<Venues> venueses, int minlimit, int maxlimit, double lat, double lng) {
		List<Venues> newVenues = new ArrayList<Venues>();
		for (Venues v : venueses) {
			double distance = CommonUtil.getDistance(lat, lng, v.lat, v.log);
			// Half-open range (minlimit, maxlimit]: bands (0, 500] and (500, 1000] never share a
			// venue, and with minlimit 0 a venue at distance 0 is left out.
			if (distance <= maxlimit && distance > minlimit) {
				newVenues.add(v);
			}
		}
		return newVenues;
	}

	public List<Venues> getVenuesByName(String likeName) throws Exception {
		Dao<Venues, Integer> dao = getVenuesDao();
		QueryBuilder<Venues, Integer> qb = dao.queryBuilder();
		// The name is wrapped in % on both sides for a substring match; these results get no
		// distance or attachment set.
		qb.where().like("venuesName", "%" + likeName + "%");
		PreparedQuery<Venues> pq = qb.prepare();
		return dao.query(pq);
	}

	public Dao<Attachment, Integer> getAttachmentDao() throws SQLException {
		if (this.attachmentDao == null) {
			this.attachmentDao = getDao(Attachment.class);
		}
		return attachmentDao;
	}

	/**
	 * Runs the given Runnable in doInBackground and returns no result; a null Runnable makes the
	 * task do nothing.
	 */
	class DBOptTask extends AsyncTask<Void, Void, Void> {

		Runnable run;

		public DBOptTask(Runnable run) {
			this.run = run;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (run != null) {
				run.run();
			}
			return null;
		}
	}
}
