/*
 * Two-row table showing a fleet's operating times, one column per entry. bindData takes the
 * fleet's encoded time string and parses it into RowItem entries. It keeps only entries whose
 * direction matches the fleet and puts a header column first. Each column's title goes into rowOne
 * and its time range into rowTwo. The rows are bound through ButterKnife in initViews, which both
 * constructors run before bindData can use them.
 */
package com.peltafen.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peltafen.bushanoi.R;
import com.peltafen.sql.bo.FleetPolyline.DirectionType;
import com.peltafen.sql.bo.Fleet;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;

public class ExtendedTableLayout extends TableLayout {

    @BindView(R.id.row_one)
    protected TableRow rowOne;

    @BindView(R.id.row_two)
    protected TableRow rowTwo;

    private Context context;

    private String data;
    private List<RowItem> items;
    private DirectionType direction;

    /**
     * After parseData, values always holds exactly two strings; the header item built in bindData
     * has an empty second value.
     */
    private class RowItem {
        private String title;
        private String values[];
        private DirectionType direction;
    }

    public ExtendedTableLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Width 0 with weight 1 makes every cell in a row take an equal share of its width.
     */
    private ExtendedTextView createCell(String content) {
        LayoutInflater lif = LayoutInflater.from(context);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1.0f;
        ExtendedTextView cell = (ExtendedTextView) lif.inflate(R.layout.item_table, null, false);
        cell.setLayoutParams(lp);
        cell.setText(content);

        return cell;
    }

    private void initViews() {
        inflate(context, R.layout.table_layout, this);
        ButterKnife.bind(this, this);
    }

    /**
     * The format is groups separated by ';', each holding direction|title|a,b after every "###" is
     * removed. For example, "1|Morning|05:00,09:00" gives a RETURN item titled Morning with values
     * 05:00 and 09:00. "0|Peak|06:00" is dropped because it has only one value. A direction field
     * other than 1, including one that is not a number, gives GO.
     */
    private void parseData() {

        data = data.replace("###", "");
        String[] elementsGroup = data.split(";");
        items = new ArrayList<>();

        for (String group : elementsGroup) {

            String[] elements = group.split("\\|");
            DirectionType direction = DirectionType.GO;

            try {
                if (Integer.parseInt(elements[0]) == 1) {
                    direction = DirectionType.RETURN;
                }
            } catch (NumberFormatException ex) {
                // A malformed direction is logged and the entry is kept as GO.
                AppLog.logErrorWithException("", ex);
            }

            RowItem item = new RowItem();
            item.direction = direction;

            // title
            if (elements.length >= 2) {
                item.title = elements[1];
            }

            // values
            if (elements.length >= 3) {
                item.values = elements[2].split(",");
            }

            // verify items
            if (TextUtils.isEmpty(item.title)) {
                continue;
            }

            // verify values
            if (item.values == null || item.values.length != 2) {
                continue;
            }

            items.add(item);
        }
    }

    public List<RowItem> filterGoItems(List<RowItem> items) {
        List<RowItem> filteredArr = new ArrayList<>();

        for (RowItem item : items) {
            if (item.direction == DirectionType.GO) {
                filteredArr.add(item);
            }
        }

        return filteredArr;
    }

    public List<RowItem> filterReturnItems(List<RowItem> items) {
        List<RowItem> filteredArr = new ArrayList<>();

        for (RowItem item : items) {
            if (item.direction == DirectionType.RETURN) {
                filteredArr.add(item);
            }
        }

        return filteredArr;
    }

    /**
     * Cells are appended to the rows without clearing them, so each call adds further columns. If
     * fewer than three columns result, the header is inserted a second time at index 1. For
     * example, header plus one matching item becomes header, header, item. A direction other than
     * GO selects the RETURN entries.
     */
    public void bindData(Fleet fleet) {

        this.data = fleet.operationsTime;
        this.direction = fleet.direction;

        parseData();

        List<RowItem> itemList = new ArrayList<>();

        RowItem headerItem = new RowItem();
        headerItem.values = new String[]{
                fleet.getDisplayName(),
                ""
        };
        headerItem.title = "Thời gian hoạt động";
        itemList.add(headerItem);

        if (direction == DirectionType.GO) {
            itemList.addAll(filterGoItems(items));
        } else {
            itemList.addAll(filterReturnItems(items));
        }

        if (itemList.size() < 3) {
            itemList.add(1, itemList.get(0));
        }

        for (RowItem item : itemList) {
            rowOne.addView(createCell(item.title));

            // A second value gives "a - b"; the header's empty second value shows the display name
            // alone.
            if (!item.values[1].equals("")) {
                rowTwo.addView(createCell(item.values[0] + " - " + item.values[1]));
            } else {
                rowTwo.addView(createCell(item.values[0]));
            }
        }
    }

    public ExtendedTableLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
}
