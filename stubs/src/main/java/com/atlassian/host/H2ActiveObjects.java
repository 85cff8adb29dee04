// Stand-in host service: ActiveObjects over an H2 database, each row a java.lang.reflect.Proxy of its entity interface.
package com.atlassian.host;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import com.atlassian.activeobjects.external.ActiveObjects;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Query;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

/**
 * Table: the @Table value (else the interface simple name) in upper case. Columns: the accessors'
 * property names in upper snake case (getSetId -> SET_ID), an entity reference as NAME_ID, plus an
 * identity column ID. Generated SQL quotes these upper-case names, so a where-clause written with
 * unquoted names (SPACE_KEY = ?) matches them. Setters change the row object; save() writes it.
 */
public class H2ActiveObjects implements ActiveObjects {

    private static final int DEFAULT_STRING_LENGTH = 255;

    private final Connection connection;
    private final Map<Class<?>, EntityInfo> infos = new HashMap<>();

    public H2ActiveObjects() {
        this("jdbc:h2:mem:ao_" + UUID.randomUUID().toString().replace("-", "") + ";DB_CLOSE_DELAY=-1");
    }

    public H2ActiveObjects(String jdbcUrl) {
        try {
            connection = DriverManager.getConnection(jdbcUrl);
        } catch (SQLException e) {
            throw new RuntimeException("Cannot open " + jdbcUrl, e);
        }
    }

    @Override
    public <T extends Entity> T create(Class<T> type) {
        EntityInfo info = info(type);
        int id;
        synchronized (this) {
            try (PreparedStatement ps = connection.prepareStatement(
                    "INSERT INTO " + q(info.table) + " DEFAULT VALUES", new String[] {"ID"})) {
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    keys.next();
                    id = keys.getInt(1);
                }
            } catch (SQLException e) {
                throw new RuntimeException("Cannot insert into " + info.table, e);
            }
        }
        return get(type, id);
    }

    @Override
    public <T extends Entity> T[] find(Class<T> type) {
        return select(type, null, new Object[0]);
    }

    @Override
    public <T extends Entity> T[] find(Class<T> type, Query query) {
        // Only the Query's where clause and its parameters are applied. Its order, limit and
        // offset, which real ActiveObjects honours, are ignored, and rows always come back in ID
        // order.
        return select(type, query.getWhereClause(), query.getWhereParams());
    }

    @Override
    public <T extends Entity> T get(Class<T> type, int id) {
        T[] rows = select(type, q("ID") + " = ?", new Object[] {id});
        return rows.length == 0 ? null : rows[0];
    }

    @Override
    public void delete(Entity... entities) {
        for (Entity entity : entities) {
            if (entity == null) {
                continue;
            }
            Row row = row(entity);
            if (row == null) {
                throw new IllegalArgumentException("Not an entity of this store: " + entity);
            }
            update("DELETE FROM " + q(row.info.table) + " WHERE " + q("ID") + " = ?", List.of(row.id));
        }
    }

    @Override
    public <T extends Entity> void stream(Class<T> type, Consumer<T> callback) {
        // Every row is loaded first, and the callback gets full entities whose setters and save()
        // work. Real ActiveObjects streams read-only entities.
        for (T entity : find(type)) {
            callback.accept(entity);
        }
    }

    // ---- queries

    @SuppressWarnings("unchecked")
    private <T extends Entity> T[] select(Class<T> type, String where, Object[] params) {
        EntityInfo info = info(type);
        String sql = "SELECT * FROM " + q(info.table)
                + (where == null || where.isBlank() ? "" : " WHERE " + where)
                + " ORDER BY " + q("ID");
        List<T> result = new ArrayList<>();
        synchronized (this) {
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, toSql(params[i]));
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Row row = new Row(info, rs.getInt("ID"));
                        for (Column column : info.columns.values()) {
                            Object value = column.isText() ? rs.getString(column.name) : rs.getObject(column.name);
                            row.values.put(column.name, value);
                        }
                        result.add((T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, row));
                    }
                }
            } catch (SQLException e) {
                throw new RuntimeException("Query failed: " + sql, e);
            }
        }
        return result.toArray((T[]) Array.newInstance(type, result.size()));
    }

    private synchronized void update(String sql, List<Object> params) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException("Update failed: " + sql, e);
        }
    }

    private static Object toSql(Object value) {
        if (value instanceof Entity entity) {
            return entity.getID();
        }
        if (value instanceof Enum<?> e) {
            return e.name();
        }
        return value;
    }

    private static Row row(Object entity) {
        if (entity != null && Proxy.isProxyClass(entity.getClass())
                && Proxy.getInvocationHandler(entity) instanceof Row row) {
            return row;
        }
        return null;
    }

    private static String q(String identifier) {
        return "\"" + identifier + "\"";
    }

    // ---- schema

    private synchronized EntityInfo info(Class<?> type) {
        EntityInfo info = infos.get(type);
        if (info != null) {
            return info;
        }
        if (!type.isInterface() || !Entity.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Not an entity interface: " + type);
        }
        info = new EntityInfo(type);
        infos.put(type, info);
        // Each entity type's table is made on its first use here, with CREATE TABLE IF NOT EXISTS,
        // along with the tables of the entities it references and of its @OneToMany children. Real
        // ActiveObjects instead builds the schema by migrating the entities a plugin declares.
        StringBuilder ddl = new StringBuilder("CREATE TABLE IF NOT EXISTS " + q(info.table) + " ("
                + q("ID") + " INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY");
        for (Column column : info.columns.values()) {
            ddl.append(", ").append(q(column.name)).append(' ').append(column.sqlType());
        }
        ddl.append(')');
        try (Statement st = connection.createStatement()) {
            st.execute(ddl.toString());
        } catch (SQLException e) {
            infos.remove(type);
            throw new RuntimeException("Cannot create table: " + ddl, e);
        }
        for (Column column : info.columns.values()) {
            if (column.isReference()) {
                info(column.type);
            }
        }
        for (Class<?> child : info.oneToMany.values()) {
            info(child);
        }
        return info;
    }

    static String upperSnake(String name) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c)) {
                char prev = name.charAt(i - 1);
                boolean nextLower = i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1));
                if (!Character.isUpperCase(prev) || nextLower) {
                    b.append('_');
                }
            }
            b.append(Character.toUpperCase(c));
        }
        return b.toString();
    }

    private static final class Column {
        final String name;
        final Class<?> type;
        int length = DEFAULT_STRING_LENGTH;

        Column(String name, Class<?> type) {
            this.name = name;
            this.type = type;
        }

        boolean isReference() {
            return Entity.class.isAssignableFrom(type);
        }

        boolean isText() {
            return type == String.class || type.isEnum();
        }

        String sqlType() {
            if (type == String.class) {
                return length == StringLength.UNLIMITED || length > 4000 ? "CLOB" : "VARCHAR(" + length + ")";
            }
            if (type == boolean.class) {
                return "BOOLEAN DEFAULT FALSE NOT NULL";
            }
            if (type == int.class) {
                return "INT DEFAULT 0 NOT NULL";
            }
            if (type.isEnum()) {
                return "VARCHAR(" + DEFAULT_STRING_LENGTH + ")";
            }
            return "INT"; // entity reference
        }
    }

    private static final class EntityInfo {
        final Class<?> type;
        final String table;
        final Map<String, Column> columns = new TreeMap<>();
        final Map<String, Column> getters = new HashMap<>();
        final Map<String, Column> setters = new HashMap<>();
        final Map<String, Class<?>> oneToMany = new HashMap<>();

        EntityInfo(Class<?> type) {
            this.type = type;
            Table tableAnnotation = type.getAnnotation(Table.class);
            // Real ActiveObjects puts an AO_ prefix and a hash on every table name. Here the name
            // is only the upper-cased @Table value or simple name.
            this.table = (tableAnnotation != null ? tableAnnotation.value() : type.getSimpleName()).toUpperCase();
            Map<String, Method> getterMethods = new HashMap<>();
            Map<String, Method> setterMethods = new HashMap<>();
            for (Method m : type.getMethods()) {
                if (m.getDeclaringClass() == Entity.class || Modifier.isStatic(m.getModifiers()) || m.isDefault()) {
                    continue;
                }
                String n = m.getName();
                if (m.isAnnotationPresent(OneToMany.class)) {
                    if (!m.getReturnType().isArray() || !Entity.class.isAssignableFrom(m.getReturnType().getComponentType())) {
                        throw new IllegalArgumentException("@OneToMany must return an entity array: " + m);
                    }
                    oneToMany.put(n, m.getReturnType().getComponentType());
                } else if (m.getParameterCount() == 0 && m.getReturnType() != void.class && n.startsWith("get") && n.length() > 3) {
                    getterMethods.put(n.substring(3), m);
                } else if (m.getParameterCount() == 0 && m.getReturnType() == boolean.class && n.startsWith("is") && n.length() > 2) {
                    getterMethods.put(n.substring(2), m);
                } else if (m.getParameterCount() == 1 && m.getReturnType() == void.class && n.startsWith("set") && n.length() > 3) {
                    setterMethods.put(n.substring(3), m);
                } else {
                    throw new IllegalArgumentException("Unsupported entity method: " + m);
                }
            }
            for (String property : union(getterMethods.keySet(), setterMethods.keySet())) {
                Method getter = getterMethods.get(property);
                Method setter = setterMethods.get(property);
                Class<?> columnType = getter != null ? getter.getReturnType() : setter.getParameterTypes()[0];
                // Only String, boolean, int, enum and entity columns are accepted. Real
                // ActiveObjects also maps types such as long, Date and Double, which give
                // IllegalArgumentException here.
                if (columnType != String.class && columnType != boolean.class && columnType != int.class
                        && !columnType.isEnum() && !(columnType.isInterface() && Entity.class.isAssignableFrom(columnType))) {
                    throw new IllegalArgumentException("Unsupported column type " + columnType + " of " + type.getName() + "." + property);
                }
                String name = upperSnake(property) + (Entity.class.isAssignableFrom(columnType) ? "_ID" : "");
                Column column = new Column(name, columnType);
                for (Method m : new Method[] {getter, setter}) {
                    if (m != null && m.isAnnotationPresent(StringLength.class)) {
                        column.length = m.getAnnotation(StringLength.class).value();
                    }
                }
                columns.put(name, column);
                if (getter != null) {
                    getters.put(getter.getName(), column);
                }
                if (setter != null) {
                    setters.put(setter.getName(), column);
                }
            }
        }

        private static List<String> union(Iterable<String> a, Iterable<String> b) {
            List<String> all = new ArrayList<>();
            a.forEach(all::add);
            b.forEach(s -> {
                if (!all.contains(s)) {
                    all.add(s);
                }
            });
            return all;
        }
    }

    // ---- rows

    private final class Row implements InvocationHandler {
        final EntityInfo info;
        final int id;
        final Map<String, Object> values = new HashMap<>();

        Row(EntityInfo info, int id) {
            this.info = info;
            this.id = id;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                switch (name) {
                    case "equals": {
                        Row other = row(args[0]);
                        return other != null && other.info.type == info.type && other.id == id;
                    }
                    case "hashCode":
                        return 31 * info.type.hashCode() + id;
                    case "toString":
                        return toString();
                    default:
                        throw new UnsupportedOperationException(name);
                }
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            if (name.equals("getID") && method.getParameterCount() == 0) {
                return id;
            }
            if (name.equals("save") && method.getParameterCount() == 0) {
                save();
                return null;
            }
            Class<?> childType = info.oneToMany.get(name);
            if (childType != null) {
                return children(childType);
            }
            Column column = info.getters.get(name);
            if (column != null) {
                return read(column);
            }
            column = info.setters.get(name);
            if (column != null) {
                Object value = args[0];
                values.put(column.name, value == null ? null
                        : column.isReference() ? (Object) ((Entity) value).getID()
                        : column.type.isEnum() ? ((Enum<?>) value).name() : value);
                return null;
            }
            throw new UnsupportedOperationException(method.toString());
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private Object read(Column column) {
            Object value = values.get(column.name);
            if (column.type == boolean.class) {
                return value != null && (Boolean) value;
            }
            if (column.type == int.class) {
                return value == null ? 0 : ((Number) value).intValue();
            }
            if (value == null) {
                return null;
            }
            if (column.type.isEnum()) {
                return Enum.valueOf((Class<Enum>) column.type, (String) value);
            }
            if (column.isReference()) {
                return get((Class<Entity>) column.type, ((Number) value).intValue());
            }
            return value;
        }

        @SuppressWarnings("unchecked")
        private Object children(Class<?> childType) {
            EntityInfo childInfo = info(childType);
            Column back = null;
            for (Column column : childInfo.columns.values()) {
                if (column.isReference() && column.type.isAssignableFrom(info.type)) {
                    back = column;
                    break;
                }
            }
            if (back == null) {
                throw new IllegalStateException(childType.getName() + " has no reference to " + info.type.getName());
            }
            return select((Class<Entity>) childType, q(back.name) + " = ?", new Object[] {id});
        }

        /**
         * Every column is written, not only the ones set since loading, which is all real
         * ActiveObjects writes. Saving one object therefore overwrites columns changed through
         * another object of the same row.
         */
        private void save() {
            if (info.columns.isEmpty()) {
                return;
            }
            StringBuilder sql = new StringBuilder("UPDATE " + q(info.table) + " SET ");
            List<Object> params = new ArrayList<>();
            for (Column column : info.columns.values()) {
                if (!params.isEmpty()) {
                    sql.append(", ");
                }
                sql.append(q(column.name)).append(" = ?");
                Object value = values.get(column.name);
                if (value == null && column.type == boolean.class) {
                    value = false;
                } else if (value == null && column.type == int.class) {
                    value = 0;
                }
                params.add(value);
            }
            sql.append(" WHERE ").append(q("ID")).append(" = ?");
            params.add(id);
            update(sql.toString(), params);
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder(info.type.getSimpleName()).append("{ID=").append(id);
            for (Column column : info.columns.values()) {
                b.append(", ").append(column.name).append('=').append(values.get(column.name));
            }
            return b.append('}').toString();
        }
    }
}
