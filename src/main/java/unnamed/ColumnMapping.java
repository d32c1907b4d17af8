package unnamed;

import android.renderscript.Element;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Dung de mapping cursor vao doi tuong
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnMapping {
    /**
     * Vi tri cua su pull cursor, neu khong dung method
     */
    public int index() default 0;

    public boolean isLastIndex() default false;

    /**
     * Kieu du lieu cua truong
     */
    public Element.DataType length() default Element.DataType.SIGNED_16;

    /**
     * Phuong thuc doc gia tri tu cursor.
     */
    public ColumnMethod method() default @ColumnMethod("");
}
