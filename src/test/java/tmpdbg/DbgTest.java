package tmpdbg;

import com.elvano.android.framework.DbUtils;
import com.elvano.android.framework.db.sqlite.Selector;
import com.elvano.android.framework.db.sqlite.WhereBuilder;
import com.elvano.gserver.entity.GSDBRole;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test
    public void t() throws Exception {
        for (java.lang.reflect.Field f : GSDBRole.class.getDeclaredFields()) System.out.println("F " + f);
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), "x");
        GSDBRole r = new GSDBRole(); r.setGameId("g"); r.setUserId("u");
        db.saveOrUpdate(r);
        GSDBRole f = db.findFirst(Selector.from(GSDBRole.class).where(WhereBuilder.b().and("g_id", "=", "g")));
        System.out.println("found " + f + " " + f.getGameId());
        java.lang.reflect.Field id = GSDBRole.class.getDeclaredField("id"); id.setAccessible(true);
        System.out.println("ids " + id.get(r) + " " + id.get(f));
        android.database.Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("x",0,null).rawQuery("SELECT * FROM com_elvano_gserver_entity_GSDBRole", null); c.moveToNext(); System.out.println("cols " + java.util.Arrays.toString(c.getColumnNames()) + " idx " + c.getColumnIndex("id") + " null " + c.isNull(0) + " v " + c.getLong(0) + " t " + c.getType(0));
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(100));
        System.out.println("now " + System.currentTimeMillis());
    }
}
