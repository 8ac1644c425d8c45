/*
 * Collects static helpers for SQLite work on Android: fluent builders turn chained calls into SQL
 * text with ? placeholders, DatabaseOperator runs that text or ContentValues-style inserts against
 * one open SQLiteDatabase, DatabaseBackup copies the database file out and back, and SqlExecutor
 * runs statements and queries on a shared thread pool. The INSERT and UPDATE builders keep column
 * values in insertion order, so the array from getValues() lines up with the placeholders in
 * build() and can be handed to executeNonQuery. Results come back as plain holder types such as
 * TableSchema, ColumnSchema and DatabaseFileInfo.
 */
package com.belrovan.xd.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

/**
 * 一站式数据库处理工具类
 * 提供SQL构建、执行、事务管理、批量操作等高级功能
 * 简化常规数据库操作流程，减少样板代码
 */
public class BelrovanDatabaseUtil {

    /**
     * Log tag shared by the backup, restore and async helpers when they log a failure before
     * returning false or rethrowing.
     */
    private static final String TAG = "BelrovanDatabaseUtil";

    // ==================== SQL构建工具 ====================

    /**
     * SQL构建器，用于构建各种类型的SQL语句
     */
    public static class SqlBuilder {
        /**
         * The four patterns are case-insensitive and are used with find(), so each matches its
         * keyword anywhere in the text, not only at the start.
         */
        private static final Pattern SELECT_PATTERN = Pattern.compile("(?i)SELECT");
        private static final Pattern INSERT_PATTERN = Pattern.compile("(?i)INSERT");
        private static final Pattern UPDATE_PATTERN = Pattern.compile("(?i)UPDATE");
        private static final Pattern DELETE_PATTERN = Pattern.compile("(?i)DELETE");

        /**
         * 构建SELECT查询
         */
        public static SelectQuery select(String... columns) {
            return new SelectQuery(columns);
        }

        /**
         * 构建INSERT语句
         */
        public static InsertQuery insert(String table) {
            return new InsertQuery(table);
        }

        /**
         * 构建UPDATE语句
         */
        public static UpdateQuery update(String table) {
            return new UpdateQuery(table);
        }

        /**
         * 构建DELETE语句
         */
        public static DeleteQuery delete(String table) {
            return new DeleteQuery(table);
        }

        /**
         * 构建CREATE TABLE语句
         */
        public static CreateTableQuery createTable(String tableName) {
            return new CreateTableQuery(tableName);
        }

        /**
         * 构建ALTER TABLE语句
         */
        public static AlterTableQuery alterTable(String tableName) {
            return new AlterTableQuery(tableName);
        }

        /**
         * 验证SQL语句是否有效
         */
        public static boolean isValidSql(String sql) {
            // Null, empty or whitespace-only text is rejected before any pattern runs.
            if (sql == null || sql.trim().isEmpty()) {
                return false;
            }

            // 简单的SQL语句验证
            return SELECT_PATTERN.matcher(sql).find() ||
                    INSERT_PATTERN.matcher(sql).find() ||
                    UPDATE_PATTERN.matcher(sql).find() ||
                    DELETE_PATTERN.matcher(sql).find();
        }

        /**
         * 安全的SQL字符串转义
         */
        public static String escapeSql(String value) {
            // A null value becomes the bare word NULL, with no quotes, so a caller splicing it
            // into SQL gets a null literal.
            if (value == null) {
                return "NULL";
            }
            // Doubles each single quote, so O'Brien becomes O''Brien; the surrounding quotes are
            // not added and the caller must supply them.
            return value.replace("'", "''");
        }

        /**
         * 构建WHERE条件子句
         */
        public static String buildWhereClause(Map<String, Object> conditions) {
            // An empty map yields an empty string, so the caller can append the result to a
            // statement unconditionally.
            if (conditions == null || conditions.isEmpty()) {
                return "";
            }

            StringBuilder whereClause = new StringBuilder(" WHERE ");
            int index = 0;

            // Only the keys are used; the values are not written, so the caller must bind them in
            // this same iteration order. With a LinkedHashMap {a=1, b=2} the result is " WHERE a =
            // ? AND b = ?".
            for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                if (index > 0) {
                    whereClause.append(" AND ");
                }

                whereClause.append(condition.getKey()).append(" = ?");
                index++;
            }

            return whereClause.toString();
        }
    }

    // ==================== 数据库操作执行器 ====================

    /**
     * 数据库操作执行器，提供简化的数据库操作接口
     */
    public static class DatabaseOperator {
        /**
         * The connection is supplied by the caller; no method here opens or closes it.
         */
        private final SQLiteDatabase database;

        public DatabaseOperator(SQLiteDatabase database) {
            this.database = database;
        }

        /**
         * 执行SELECT查询，返回游标
         */
        public Cursor executeQuery(String sql, String[] selectionArgs) {
            return database.rawQuery(sql, selectionArgs);
        }

        /**
         * 执行非查询操作（INSERT/UPDATE/DELETE）
         */
        public int executeNonQuery(String sql, Object[] bindArgs) {
            // Compiled statements use ? placeholders that bindArgs fills by position.
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                bindArgs(statement, bindArgs);
                // executeUpdateDelete returns how many rows the statement changed, for example 3
                // when an UPDATE matches three rows.
                return statement.executeUpdateDelete();
            } finally {
                // Closing in finally releases the compiled statement even when binding or
                // execution throws.
                statement.close();
            }
        }

        /**
         * 插入数据并返回新行ID
         */
        public long executeInsert(String table, String nullColumnHack, BelrovanContentValues contentValues) {
            // A null container converts to null ContentValues; SQLiteDatabase.insert then writes
            // an empty row, which SQLite accepts only when nullColumnHack names a column to set to
            // NULL.
            ContentValues androidContentValues = convertToAndroidContentValues(contentValues);
            // SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails instead of
            // throwing.
            return database.insert(table, nullColumnHack, androidContentValues);
        }

        /**
         * 将BelrovanContentValues转换为Android的ContentValues
         */
        private ContentValues convertToAndroidContentValues(BelrovanContentValues contentValues) {
            // Null input is passed through as null so executeInsert can defer to
            // SQLiteDatabase.insert's own empty-row handling.
            if (contentValues == null) {
                return null;
            }

            ContentValues androidContentValues = new ContentValues();
            // asMap returns a copy, so this loop cannot change the caller's container.
            Map<String, Object> values = contentValues.asMap();

            for (Map.Entry<String, Object> entry : values.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                // A key stored with putNull is written as an explicit NULL rather than being
                // dropped.
                if (value == null) {
                    androidContentValues.putNull(key);
                } else if (value instanceof String) {
                    androidContentValues.put(key, (String) value);
                } else if (value instanceof Integer) {
                    androidContentValues.put(key, (Integer) value);
                } else if (value instanceof Long) {
                    androidContentValues.put(key, (Long) value);
                } else if (value instanceof Double) {
                    androidContentValues.put(key, (Double) value);
                } else if (value instanceof Boolean) {
                    androidContentValues.put(key, (Boolean) value);
                } else if (value instanceof byte[]) {
                    androidContentValues.put(key, (byte[]) value);
                } else {
                    // 默认转换为字符串
                    androidContentValues.put(key, value.toString());
                }
            }

            return androidContentValues;
        }

        /**
         * 批量插入数据
         */
        public void executeBatchInsert(String table, List<BelrovanContentValues> contentValuesList) {
            // All rows go into one transaction, so a list of 1,000 rows is written with one commit
            // instead of 1,000.
            database.beginTransaction();
            try {
                // A null element converts to null ContentValues and is passed to insert with a
                // null nullColumnHack.
                for (BelrovanContentValues contentValues : contentValuesList) {
                    ContentValues androidContentValues = convertToAndroidContentValues(contentValues);
                    // The -1 that insert returns for a failed row is not checked here, so the
                    // remaining rows still commit.
                    database.insert(table, null, androidContentValues);
                }
                // Marks success only after every insert returned; an exception skips this line and
                // endTransaction then rolls back all rows.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }

        /**
         * 获取表结构信息
         */
        public TableSchema getTableSchema(String tableName) {
            Cursor cursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            TableSchema schema = new TableSchema(tableName);

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String columnName = cursor.getString(cursor.getColumnIndex("name"));
                        String columnType = cursor.getString(cursor.getColumnIndex("type"));
                        boolean notNull = cursor.getInt(cursor.getColumnIndex("notnull")) > 0;
                        // dflt_value is the default's SQL text as declared, or null when the
                        // column has none.
                        String defaultValue = cursor.getString(cursor.getColumnIndex("dflt_value"));
                        // pk is 0 for columns outside the primary key and the column's 1-based
                        // position within it otherwise, so a two-column key gives 1 and 2, both
                        // read as true.
                        boolean primaryKey = cursor.getInt(cursor.getColumnIndex("pk")) > 0;

                        schema.addColumn(new ColumnSchema(columnName, columnType, notNull, defaultValue, primaryKey));
                    }
                } finally {
                    cursor.close();
                }
            }

            return schema;
        }

        /**
         * 将参数绑定到SQLiteStatement
         */
        private void bindArgs(SQLiteStatement statement, Object[] bindArgs) {
            // A null array binds nothing, which fits statements with no placeholders.
            if (bindArgs != null) {
                for (int i = 0; i < bindArgs.length; i++) {
                    Object arg = bindArgs[i];
                    // SQLite parameter indexes start at 1, so bindArgs[0] fills the first ?.
                    if (arg == null) {
                        statement.bindNull(i + 1);
                    } else if (arg instanceof String) {
                        statement.bindString(i + 1, (String) arg);
                    } else if (arg instanceof Integer) {
                        // Integer and Long both bind as SQLite INTEGER via bindLong.
                        statement.bindLong(i + 1, (Integer) arg);
                    } else if (arg instanceof Long) {
                        statement.bindLong(i + 1, (Long) arg);
                    } else if (arg instanceof Double) {
                        statement.bindDouble(i + 1, (Double) arg);
                    } else if (arg instanceof Boolean) {
                        // 1 or 0, as ContentValues stores a Boolean.
                        statement.bindLong(i + 1, (Boolean) arg ? 1 : 0);
                    } else if (arg instanceof byte[]) {
                        statement.bindBlob(i + 1, (byte[]) arg);
                    } else {
                        // Float and other unlisted types are bound as their toString() text.
                        statement.bindString(i + 1, arg.toString());
                    }
                }
            }
        }
    }

    // ==================== 数据库备份与恢复工具 ====================

    /**
     * 数据库备份与恢复工具
     */
    public static class DatabaseBackup {

        /**
         * 备份数据库到指定路径
         */
        public static boolean backupDatabase(Context context, String databaseName, String backupPath) {
            // Every failure, including I/O errors and a failed open, is logged and reported as
            // false rather than thrown.
            try {
                // 直接使用Context获取数据库文件路径
                File databaseFile = context.getDatabasePath(databaseName);
                File backupFile = new File(backupPath);

                // Checking first keeps openDatabase below from being called on a missing file,
                // since it is opened without OPEN_CREATE.
                if (!databaseFile.exists()) {
                    Log.e(TAG, "Database file does not exist: " + databaseFile.getAbsolutePath());
                    return false;
                }

                // 创建备份目录（如果不存在）
                File backupDir = backupFile.getParentFile();
                // The return value of mkdirs is not checked; if the directory cannot be made,
                // opening the output stream throws and the method returns false.
                if (backupDir != null && !backupDir.exists()) {
                    backupDir.mkdirs();
                }

                // 先把预写日志（WAL）中已提交的数据写回主文件，否则备份会缺少这些数据
                SQLiteDatabase database = SQLiteDatabase.openDatabase(databaseFile.getPath(), null,
                        SQLiteDatabase.OPEN_READWRITE);
                try {
                    DatabaseUtils.longForQuery(database, "PRAGMA wal_checkpoint(FULL)", null);
                } finally {
                    // The connection is closed before copying so the file is not being written by
                    // this handle while it is read.
                    database.close();
                }

                // 复制数据库文件
                try (InputStream input = new FileInputStream(databaseFile);
                     OutputStream output = new FileOutputStream(backupFile)) {

                    byte[] buffer = new byte[8192];
                    int length;
                    // read returns -1 at end of file, which ends the loop; each chunk writes only
                    // the length bytes actually read, up to 8192.
                    while ((length = input.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                    }
                }

                // True means the main file was fully copied; -wal and -shm side files are not
                // copied.
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Database backup failed", e);
                return false;
            }
        }

        /**
         * 从备份恢复数据库
         */
        public static boolean restoreDatabase(Context context, String databaseName, String backupPath) {
            // Like backupDatabase, any exception is logged and turned into false.
            try {
                // 直接使用Context获取数据库文件路径
                File databaseFile = context.getDatabasePath(databaseName);
                File backupFile = new File(backupPath);

                // A missing backup returns false before anything under the databases directory is
                // touched.
                if (!backupFile.exists()) {
                    Log.e(TAG, "Backup file does not exist: " + backupFile.getAbsolutePath());
                    return false;
                }

                // 创建数据库目录
                File databaseDir = databaseFile.getParentFile();
                if (databaseDir != null && !databaseDir.exists()) {
                    databaseDir.mkdirs();
                }

                // 复制备份文件到数据库旁的临时文件；复制失败时现有数据库保持不变
                File restoredFile = new File(databaseFile.getPath() + "-restore");
                try (InputStream input = new FileInputStream(backupFile);
                     OutputStream output = new FileOutputStream(restoredFile)) {

                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = input.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                    }
                }

                // 删除现有数据库文件及其日志文件（-journal、-wal、-shm），再换上恢复的文件
                SQLiteDatabase.deleteDatabase(databaseFile);
                // The result is whatever renameTo reports; false leaves the copied data in the
                // -restore file and no database under the original name.
                return restoredFile.renameTo(databaseFile);
            } catch (Exception e) {
                Log.e(TAG, "Database restore failed", e);
                return false;
            }
        }

        /**
         * 获取数据库文件信息
         */
        public static DatabaseFileInfo getDatabaseFileInfo(Context context, String databaseName) {
            // Reads only file metadata; the database is not opened.
            File databaseFile = context.getDatabasePath(databaseName);

            // A missing file gives exists false, size and lastModified 0 and a null path.
            if (!databaseFile.exists()) {
                return new DatabaseFileInfo(false, 0, 0, null);
            }

            long size = databaseFile.length();
            // lastModified is in milliseconds since the epoch, as File.lastModified returns.
            long lastModified = databaseFile.lastModified();
            String absolutePath = databaseFile.getAbsolutePath();

            return new DatabaseFileInfo(true, size, lastModified, absolutePath);
        }
    }

    /**
     * 数据库文件信息类
     */
    public static class DatabaseFileInfo {
        /**
         * Immutable result of getDatabaseFileInfo; size is in bytes and path is absolute, or null
         * when exists is false.
         */
        public final boolean exists;
        public final long size;
        public final long lastModified;
        public final String path;

        public DatabaseFileInfo(boolean exists, long size, long lastModified, String path) {
            this.exists = exists;
            this.size = size;
            this.lastModified = lastModified;
            this.path = path;
        }
    }

    // ==================== 查询构建器类 ====================

    /**
     * SELECT查询构建器
     */
    public static class SelectQuery {
        /**
         * Null or empty means all columns; build() then writes "*".
         */
        private final String[] columns;
        private String table;
        private String whereClause;
        private String groupByClause;
        private String havingClause;
        private String orderByClause;
        private String limitClause;

        /**
         * Each clause setter below stores raw SQL text without its keyword and overwrites any
         * earlier value, so calling where twice keeps only the second clause.
         */
        public SelectQuery(String... columns) {
            this.columns = columns;
        }

        public SelectQuery from(String table) {
            this.table = table;
            return this;
        }

        public SelectQuery where(String whereClause) {
            this.whereClause = whereClause;
            return this;
        }

        public SelectQuery groupBy(String groupByClause) {
            this.groupByClause = groupByClause;
            return this;
        }

        public SelectQuery having(String havingClause) {
            this.havingClause = havingClause;
            return this;
        }

        public SelectQuery orderBy(String orderByClause) {
            this.orderByClause = orderByClause;
            return this;
        }

        public SelectQuery limit(int limit) {
            this.limitClause = String.valueOf(limit);
            return this;
        }

        public SelectQuery limit(int offset, int limit) {
            // SQLite reads "LIMIT a, b" as skip a rows and return at most b, so limit(20, 10)
            // yields rows 21 to 30.
            this.limitClause = offset + ", " + limit;
            return this;
        }

        /**
         * Clauses are emitted in SQL's fixed order whatever order the setters were called in;
         * select("id", "name").from("t").where("age > ?").orderBy("id").limit(5) gives "SELECT id,
         * name FROM t WHERE age > ? ORDER BY id LIMIT 5".
         */
        public String build() {
            StringBuilder sql = new StringBuilder("SELECT ");

            if (columns != null && columns.length > 0) {
                sql.append(String.join(", ", columns));
            } else {
                sql.append("*");
            }

            // Without from() no FROM clause is written, so select() alone builds "SELECT *".
            if (table != null) {
                sql.append(" FROM ").append(table);
            }

            if (whereClause != null) {
                sql.append(" WHERE ").append(whereClause);
            }

            if (groupByClause != null) {
                sql.append(" GROUP BY ").append(groupByClause);
            }

            if (havingClause != null) {
                sql.append(" HAVING ").append(havingClause);
            }

            if (orderByClause != null) {
                sql.append(" ORDER BY ").append(orderByClause);
            }

            if (limitClause != null) {
                sql.append(" LIMIT ").append(limitClause);
            }

            return sql.toString();
        }
    }

    /**
     * INSERT语句构建器
     */
    public static class InsertQuery {
        private final String table;
        /**
         * LinkedHashMap keeps insertion order so the column list in build() and the array from
         * getValues() match position for position; putting a column again replaces its value but
         * keeps its first position.
         */
        private final Map<String, Object> columns = new LinkedHashMap<>();

        public InsertQuery(String table) {
            this.table = table;
        }

        public InsertQuery column(String columnName, Object value) {
            columns.put(columnName, value);
            return this;
        }

        public InsertQuery columns(Map<String, Object> values) {
            columns.putAll(values);
            return this;
        }

        public String build() {
            // An INSERT with no columns is refused with IllegalStateException rather than building
            // "INSERT INTO t () VALUES ()".
            if (columns.isEmpty()) {
                throw new IllegalStateException("No columns specified for INSERT query");
            }

            StringBuilder sql = new StringBuilder("INSERT INTO ").append(table);

            StringBuilder columnsClause = new StringBuilder("(");
            StringBuilder valuesClause = new StringBuilder("(");

            int index = 0;
            // Values are never written into the SQL; each column gets a ?, so
            // insert("t").column("a", 1).column("b", "x") builds "INSERT INTO t (a, b) VALUES (?,
            // ?)".
            for (Map.Entry<String, Object> entry : columns.entrySet()) {
                if (index > 0) {
                    columnsClause.append(", ");
                    valuesClause.append(", ");
                }
                columnsClause.append(entry.getKey());
                valuesClause.append("?");
                index++;
            }

            columnsClause.append(")");
            valuesClause.append(")");

            sql.append(" ").append(columnsClause).append(" VALUES ").append(valuesClause);

            return sql.toString();
        }

        /**
         * Returns values in the same order as the placeholders, ready to pass as bindArgs to
         * executeNonQuery.
         */
        public Object[] getValues() {
            return columns.values().toArray();
        }
    }

    /**
     * UPDATE语句构建器
     */
    public static class UpdateQuery {
        private final String table;
        /**
         * Insertion-ordered like InsertQuery, so SET placeholders and getValues() stay aligned.
         */
        private final Map<String, Object> columns = new LinkedHashMap<>();
        /**
         * Raw SQL text without the WHERE keyword; any ? in it is bound after the SET values, and
         * getValues() does not include those arguments.
         */
        private String whereClause;
        private String orderByClause;
        private String limitClause;

        public UpdateQuery(String table) {
            this.table = table;
        }

        public UpdateQuery set(String columnName, Object value) {
            columns.put(columnName, value);
            return this;
        }

        public UpdateQuery set(Map<String, Object> values) {
            columns.putAll(values);
            return this;
        }

        public UpdateQuery where(String whereClause) {
            this.whereClause = whereClause;
            return this;
        }

        public UpdateQuery orderBy(String orderByClause) {
            this.orderByClause = orderByClause;
            return this;
        }

        public UpdateQuery limit(int limit) {
            this.limitClause = String.valueOf(limit);
            return this;
        }

        public String build() {
            // An UPDATE with no SET columns is refused with IllegalStateException.
            if (columns.isEmpty()) {
                throw new IllegalStateException("No columns specified for UPDATE query");
            }

            StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");

            int index = 0;
            for (String column : columns.keySet()) {
                if (index > 0) {
                    sql.append(", ");
                }
                sql.append(column).append(" = ?");
                index++;
            }

            // The platform's SQLite has no ORDER BY or LIMIT on UPDATE, so a subquery on rowid
            // picks the rows.
            if (orderByClause != null || limitClause != null) {
                // The subquery selects rows by rowid, so this form works only on tables that have
                // one; WITHOUT ROWID tables have none.
                sql.append(" WHERE rowid IN (SELECT rowid FROM ").append(table);
            }

            // When the subquery was opened, this WHERE filters the inner SELECT, giving "UPDATE t
            // SET a = ? WHERE rowid IN (SELECT rowid FROM t WHERE x > 0 ORDER BY ts LIMIT 5)";
            // otherwise it is the UPDATE's own filter, as in "UPDATE t SET a = ? WHERE x > 0".
            if (whereClause != null) {
                sql.append(" WHERE ").append(whereClause);
            }

            if (orderByClause != null) {
                sql.append(" ORDER BY ").append(orderByClause);
            }

            if (limitClause != null) {
                sql.append(" LIMIT ").append(limitClause);
            }

            // Closes the parenthesis opened by the same condition above, so the two checks must
            // stay identical.
            if (orderByClause != null || limitClause != null) {
                sql.append(")");
            }

            return sql.toString();
        }

        /**
         * Holds only the SET values; arguments for ? in the where clause must be appended after
         * them.
         */
        public Object[] getValues() {
            return columns.values().toArray();
        }
    }

    /**
     * DELETE语句构建器
     */
    public static class DeleteQuery {
        private final String table;
        private String whereClause;
        private String orderByClause;
        private String limitClause;

        public DeleteQuery(String table) {
            this.table = table;
        }

        public DeleteQuery where(String whereClause) {
            this.whereClause = whereClause;
            return this;
        }

        public DeleteQuery orderBy(String orderByClause) {
            this.orderByClause = orderByClause;
            return this;
        }

        public DeleteQuery limit(int limit) {
            this.limitClause = String.valueOf(limit);
            return this;
        }

        public String build() {
            // With no where, orderBy or limit the result is "DELETE FROM t", which removes every
            // row.
            StringBuilder sql = new StringBuilder("DELETE FROM ").append(table);

            // The platform's SQLite has no ORDER BY or LIMIT on DELETE, so a subquery on rowid
            // picks the rows.
            if (orderByClause != null || limitClause != null) {
                sql.append(" WHERE rowid IN (SELECT rowid FROM ").append(table);
            }

            // Inside the rowid subquery when orderBy or limit is set, so delete("log").where("ts <
            // ?").limit(100) builds "DELETE FROM log WHERE rowid IN (SELECT rowid FROM log WHERE
            // ts < ? LIMIT 100)".
            if (whereClause != null) {
                sql.append(" WHERE ").append(whereClause);
            }

            if (orderByClause != null) {
                sql.append(" ORDER BY ").append(orderByClause);
            }

            if (limitClause != null) {
                sql.append(" LIMIT ").append(limitClause);
            }

            // Must mirror the condition that opened the subquery, or the parenthesis is left
            // unbalanced.
            if (orderByClause != null || limitClause != null) {
                sql.append(")");
            }

            return sql.toString();
        }
    }

    /**
     * CREATE TABLE语句构建器
     */
    public static class CreateTableQuery {
        private final String tableName;
        /**
         * Kept in call order, which becomes the column order of the table.
         */
        private final List<ColumnDefinition> columns = new ArrayList<>();
        /**
         * Table-level constraint text, such as "UNIQUE (a, b)", appended after all columns.
         */
        private final List<String> constraints = new ArrayList<>();

        public CreateTableQuery(String tableName) {
            this.tableName = tableName;
        }

        public CreateTableQuery column(String columnName, String columnType) {
            columns.add(new ColumnDefinition(columnName, columnType, false, null, null));
            return this;
        }

        public CreateTableQuery column(String columnName, String columnType, boolean notNull) {
            columns.add(new ColumnDefinition(columnName, columnType, notNull, null, null));
            return this;
        }

        public CreateTableQuery column(String columnName, String columnType, boolean notNull, String defaultValue) {
            columns.add(new ColumnDefinition(columnName, columnType, notNull, defaultValue, null));
            return this;
        }

        public CreateTableQuery column(String columnName, String columnType, boolean notNull, String defaultValue, String primaryKey) {
            columns.add(new ColumnDefinition(columnName, columnType, notNull, defaultValue, primaryKey));
            return this;
        }

        public CreateTableQuery addConstraint(String constraint) {
            constraints.add(constraint);
            return this;
        }

        /**
         * IF NOT EXISTS makes running the statement again against an existing table a no-op; with
         * no columns, build throws IllegalStateException.
         */
        public String build() {
            if (columns.isEmpty()) {
                throw new IllegalStateException("No columns specified for CREATE TABLE query");
            }

            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");

            int index = 0;
            for (ColumnDefinition column : columns) {
                if (index > 0) {
                    sql.append(", ");
                }

                sql.append(column.name).append(" ").append(column.type);

                if (column.notNull) {
                    sql.append(" NOT NULL");
                }

                if (column.defaultValue != null) {
                    // The default is written verbatim, so a text default must carry its own
                    // quotes, e.g. "'none'", while a number such as "0" needs none.
                    sql.append(" DEFAULT ").append(column.defaultValue);
                }

                // Any non-null primaryKey value adds PRIMARY KEY; the string's content is not
                // written into the SQL.
                if (column.primaryKey != null) {
                    sql.append(" PRIMARY KEY");
                }

                index++;
            }

            // 添加约束
            for (String constraint : constraints) {
                sql.append(", ").append(constraint);
            }

            sql.append(")");

            return sql.toString();
        }

        private static class ColumnDefinition {
            String name;
            String type;
            boolean notNull;
            String defaultValue;
            String primaryKey;

            ColumnDefinition(String name, String type, boolean notNull, String defaultValue, String primaryKey) {
                this.name = name;
                this.type = type;
                this.notNull = notNull;
                this.defaultValue = defaultValue;
                this.primaryKey = primaryKey;
            }
        }
    }

    /**
     * ALTER TABLE语句构建器
     */
    public static class AlterTableQuery {
        private final String tableName;
        /**
         * Each entry is one change, kept in call order.
         */
        private final List<String> operations = new ArrayList<>();

        public AlterTableQuery(String tableName) {
            this.tableName = tableName;
        }

        public AlterTableQuery addColumn(String columnName, String columnType) {
            operations.add("ADD COLUMN " + columnName + " " + columnType);
            return this;
        }

        public AlterTableQuery renameColumn(String oldName, String newName) {
            operations.add("RENAME COLUMN " + oldName + " TO " + newName);
            return this;
        }

        public AlterTableQuery dropColumn(String columnName) {
            operations.add("DROP COLUMN " + columnName);
            return this;
        }

        /**
         * SQLite's ALTER TABLE takes one change per statement, so each operation becomes its own
         * statement for the caller to run in order; no operations give an empty list.
         */
        public List<String> build() {
            List<String> statements = new ArrayList<>();
            for (String operation : operations) {
                statements.add("ALTER TABLE " + tableName + " " + operation);
            }
            return statements;
        }
    }

    /**
     * 表结构信息类
     */
    public static class TableSchema {
        public final String tableName;
        public final List<ColumnSchema> columns = new ArrayList<>();

        public TableSchema(String tableName) {
            this.tableName = tableName;
        }

        public void addColumn(ColumnSchema column) {
            columns.add(column);
        }
    }

    /**
     * 列结构信息类
     */
    public static class ColumnSchema {
        public final String name;
        public final String type;
        public final boolean notNull;
        public final String defaultValue;
        public final boolean primaryKey;

        public ColumnSchema(String name, String type, boolean notNull, String defaultValue, boolean primaryKey) {
            this.name = name;
            this.type = type;
            this.notNull = notNull;
            this.defaultValue = defaultValue;
            this.primaryKey = primaryKey;
        }
    }

    /**
     * BelrovanContentValues类 - 自实现的键值对存储容器
     * 提供类似ContentValues的功能，支持各种数据类型的存储
     */
    public static class BelrovanContentValues {
        /**
         * HashMap iteration order is unspecified, which is fine here because values are applied by
         * column name through ContentValues, not by position.
         */
        private final Map<String, Object> values = new HashMap<>();

        /**
         * The typed put overloads limit stored values to String, Integer, Long, Double, Boolean,
         * byte[] and null, the types convertToAndroidContentValues handles directly; a repeated
         * key replaces the earlier value.
         */
        public BelrovanContentValues put(String key, String value) {
            values.put(key, value);
            return this;
        }

        public BelrovanContentValues put(String key, Integer value) {
            values.put(key, value);
            return this;
        }

        public BelrovanContentValues put(String key, Long value) {
            values.put(key, value);
            return this;
        }

        public BelrovanContentValues put(String key, Double value) {
            values.put(key, value);
            return this;
        }

        public BelrovanContentValues put(String key, Boolean value) {
            values.put(key, value);
            return this;
        }

        public BelrovanContentValues put(String key, byte[] value) {
            values.put(key, value);
            return this;
        }

        /**
         * Stores the key with a null value, so asMap reports it and the insert writes NULL for
         * that column.
         */
        public BelrovanContentValues putNull(String key) {
            values.put(key, null);
            return this;
        }

        /**
         * 获取所有键值对的Map表示
         */
        public Map<String, Object> asMap() {
            // Returns a copy, so changes to the returned map do not affect this container.
            return new HashMap<>(values);
        }
    }

    // ==================== 异步操作工具 ====================

    /**
     * 异步SQL执行器
     */
    public static class SqlExecutor {
        /**
         * One cached pool shared by all calls: idle threads are reused and new ones created as
         * needed, so concurrent calls each get a thread.
         */
        private static final ExecutorService executor = Executors.newCachedThreadPool();

        /**
         * 异步执行SQL语句
         */
        public static Future<Boolean> executeAsync(SQLiteDatabase database, String sql, Object[] bindArgs) {
            // Failures are logged and reported as false, so Future.get() never throws for SQL
            // errors from this task.
            return executor.submit(() -> {
                try {
                    new DatabaseOperator(database).executeNonQuery(sql, bindArgs);
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "Async SQL execution failed", e);
                    return false;
                }
            });
        }

        /**
         * 异步执行查询
         */
        public static Future<List<Map<String, Object>>> executeQueryAsync(SQLiteDatabase database, String sql, String[] selectionArgs) {
            return executor.submit(() -> {
                try {
                    // The statement runs on a pool thread against the caller's database object,
                    // which must still be open when the task runs.
                    Cursor cursor = new DatabaseOperator(database).executeQuery(sql, selectionArgs);
                    List<Map<String, Object>> results = new ArrayList<>();

                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                // Rows are keyed by column name, so two result columns with the
                                // same name (for example id from both sides of a join) keep only
                                // the later value.
                                Map<String, Object> row = new HashMap<>();
                                for (int i = 0; i < cursor.getColumnCount(); i++) {
                                    String columnName = cursor.getColumnName(i);
                                    // getType reads the stored type of this cell, so one column
                                    // can give a Long in one row and a String in another.
                                    int columnType = cursor.getType(i);

                                    Object value;
                                    switch (columnType) {
                                        case Cursor.FIELD_TYPE_NULL:
                                            value = null;
                                            break;
                                        case Cursor.FIELD_TYPE_INTEGER:
                                            // All INTEGER cells are read as Long and all FLOAT
                                            // cells as Double, regardless of the declared column
                                            // type.
                                            value = cursor.getLong(i);
                                            break;
                                        case Cursor.FIELD_TYPE_FLOAT:
                                            value = cursor.getDouble(i);
                                            break;
                                        case Cursor.FIELD_TYPE_BLOB:
                                            value = cursor.getBlob(i);
                                            break;
                                        case Cursor.FIELD_TYPE_STRING:
                                        default:
                                            value = cursor.getString(i);
                                            break;
                                    }
                                    row.put(columnName, value);
                                }
                                results.add(row);
                            }
                        } finally {
                            // The cursor is closed before the list is returned, so the caller
                            // receives only the copied values.
                            cursor.close();
                        }
                    }

                    return results;
                } catch (Exception e) {
                    Log.e(TAG, "Async query execution failed", e);
                    // A failed query fails the Future, so Future.get() throws instead of
                    // returning an empty list that looks like no matching rows.
                    throw e;
                }
            });
        }
    }
}
