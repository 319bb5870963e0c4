/*
 * A line-chart test screen. An axis background view is drawn once, and the chart below it is
 * rebuilt from mLabels and mDataset each time a dataset is chosen. initUi sets calendar state and
 * appends day labels through printMonth. chartLabels then replaces those labels with five fixed
 * year labels, and chartDataSetOne supplies five fixed values before chartRender builds a fresh
 * LineChartView. Each button swaps in one of two fixed series and re-renders. initData can instead
 * append a series built from a month of stored sport totals.
 */
package com.braremex.test;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.DataStatistical;
import com.braremex.context.ObandAppLog;
import com.braremex.touchfitapp.R;
import com.braremex.utils.BaseToast;
import com.braremex.utils.StringUtils;
import com.braremex.utils.UIHelper;
import com.braremex.widget.linechart.BlankChartView;
import com.braremex.widget.linechart.LineChartView;
import com.braremex.widget.xclcharts.chart.AreaData;
import com.braremex.widget.xclcharts.common.IFormatterDoubleCallBack;
import com.braremex.widget.xclcharts.common.IFormatterTextCallBack;
import com.braremex.widget.xclcharts.renderer.XEnum;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class TestLineChartActivity extends BaseActivity implements
        View.OnClickListener, IBaseView.InitUI {
    /** Activity的TAG */
    public static final String TAG = TestLineChartActivity.class
            .getSimpleName();

    /**
     * Category labels for the x axis. chartLabels clears and refills this list, while printMonth
     * only appends to it.
     */
    private LinkedList<String> mLabels = new LinkedList<String>();

    /**
     * Series drawn by the chart. The chartDataSet methods replace the contents with a single
     * AreaData, while initData appends one.
     */
    private LinkedList<AreaData> mDataset = new LinkedList<AreaData>();

    /** 底部Chart,需要显示的容器 */
    private RelativeLayout layout;

    /** xml中配置静态层的组建 */
    private BlankChartView blankView;

    /** 底部Chart */
    private LineChartView charView;

    /** 新增加 */
    private Button oneBtn;

    /** 新增加 */
    private Button twoBtn;

    /** 月数组 */
    private String[] months = null;

    /** 当月份的天数 */
    private int[] daysOfMonth = null;

    private Calendar mCalendar;

    /** 当前日期 */
    private int currentDayOfMonth;

    /** 月，年 */
    private int mMonth, mYear;

    /** 当前是星期几 */
    private int currentWeekDay;

    /** 当前月份的天数 */
    private int daysInMonth;

    private static final int DAY_OFFSET = 1;
    
    /**
     * Largest raw sport value found by initData; it stays 0 when no items load.
     */
    private int maxCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showContentView(R.layout.testlinechart_layout, this);
    }

    /**
     * 初始化每个月的字符串
     */
    public void initMonths() {
        months = getResources().getStringArray(R.array.months);
    }

    /**
     * 初始化每个月的天数,存在一个数组里
     */
    public void initDaysOfMonth() {
        daysOfMonth = getResources().getIntArray(R.array.daysOfMonth);
    }

    @Override
    public void initUi() {
        // Calendar.MONTH is zero-based, so mMonth is stored one-based (August is 8), and
        // printMonth subtracts one again.
        mCalendar = Calendar.getInstance(Locale.getDefault());
        // 当前月
        mMonth = mCalendar.get(Calendar.MONTH) + 1;
        mYear = mCalendar.get(Calendar.YEAR);
        initMonths();
        initDaysOfMonth();

        blankView = (BlankChartView) findViewById(R.id.testblankchartview);
        oneBtn = (Button) findViewById(R.id.onebtn);
        twoBtn = (Button) findViewById(R.id.twobtn);
        layout = (RelativeLayout) findViewById(R.id.testlinechartlay);

        // 画坐标轴XY,灰色的那条沿x,y轴
        blankView.setAxisColor(this.getResources().getColor(R.color.lightgray));
        blankView.start();

        oneBtn.setOnClickListener(this);
        twoBtn.setOnClickListener(this);

        // The order matters. printMonth appends day labels, chartLabels then clears them for the
        // year labels, and chartRender comes last because it reads both mLabels and mDataset.
        printMonth(mMonth, mYear);
        chartLabels();
        chartDataSetOne();
        chartRender();
    }

    /**
     * 根据每个月的标识得到月份的名称
     * 
     * @param month
     * @return
     */
    public String getMonthAsString(int month) {
        // month is a zero-based index into the months string array; a value outside it throws
        // ArrayIndexOutOfBoundsException.
        return months[month];
    }

    /**
     * 根据每个月的标识得到每个月天数
     * 
     * @param month
     * @return
     */
    public int getNumberOfDaysOfMonth(int month) {
        // This is a zero-based index into the daysOfMonth resource. printMonth adds the leap day
        // itself, rather than it being handled here.
        return daysOfMonth[month];
    }

    /** 得到当前日期 */
    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    /** 当前星期几 */
    public int getCurrentWeekDay() {
        return currentWeekDay;
    }

    /**
     * 得到当前天数的对应的月份的天数
     * 
     * @param month
     * @param year
     */
    private void printMonth(int month, int year) {
        // Day of month and weekday come from today's date, not from the month and year passed in.
        Calendar calendar = Calendar.getInstance();
        setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
        // 前一个月，默认数据初始化
        int prevMonth = 0;
        int prevYear = 0;
        int daysInPrevMonth = 0;
        // 下一个月，默认数据初始化
        int nextMonth = 0;
        int nextYear = 0;

        // 当前月
        int currentMonth = month - 1;
        // 根据当前月得到月中天数
        daysInMonth = getNumberOfDaysOfMonth(currentMonth);

        GregorianCalendar cal = new GregorianCalendar(year, currentMonth, 1);
        // currentMonth is zero-based, and the branches find the neighbouring months with year
        // wrap. For December (11), the previous month is November and the next is January of
        // year+1. For January (0), the previous month is December of year-1.
        if (currentMonth == 11) {
            prevMonth = currentMonth - 1;
            prevYear = year;
            daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
            nextMonth = 0;
            nextYear = year + 1;
        } else if (currentMonth == 0) {
            prevMonth = 11;
            prevYear = year - 1;
            nextMonth = currentMonth + 1;
            nextYear = year;
            daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
        } else {
            prevMonth = currentMonth - 1;
            prevYear = year;
            nextMonth = currentMonth + 1;
            nextYear = year;
            daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
        }

        // 当月第一天是星期几
        int firstDayOfTheWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;

        // 加入闰年计算
        if (cal.isLeapYear(cal.get(Calendar.YEAR))) {
            // month is one-based here, so 2 means February gains a day, and 3 means March, whose
            // previous month February gains a day. If the resource holds 28 for February, month 2
            // of 2016 gives daysInMonth 29.
            if (month == 2)
                ++daysInMonth;
            else if (month == 3)
                ++daysInPrevMonth;
        }

        // 输出日期
        for (int i = 1; i <= daysInMonth; i++) {
            // Days are zero-padded to two digits: 7 becomes "07" and 12 stays "12". The list is
            // appended to without clearing.
            mLabels.add(i < 10 ? "0" + i : i + "");
        }
    }

    public void initData() {
        List<Integer> intlist = new ArrayList<Integer>();
        // The bounds come from StringUtils' first and last day for year 2014 and month 8, returned
        // as yyyy-MM-dd strings and parsed back into dates.
        Date startDate = StringUtils.stringToDate(StringUtils
                .getFirstDayOfMonth(2014, 8), "yyyy-MM-dd");
        Date endDate = StringUtils.stringToDate(StringUtils.getLastDayOfMonth(
                2014, 8), "yyyy-MM-dd");
        String userId = "402881b547ddc6820147ddc8ccda0001";

        // mDBManager is inherited from BaseActivity. A null or empty result leaves dataSeries1
        // empty.
        List<DataStatistical> dsitems = mDBManager
                .getDataStatisticalByStartEndDateAndUserId(startDate, endDate,
                        userId);
        List<Double> dataSeries1 = new LinkedList<Double>();
        if (null != dsitems && dsitems.size() > 0) {
            for (int i = 0; i < dsitems.size(); i++) {
                intlist.add(dsitems.get(i).getSport());
                // A zero sport value is plotted as 30, while intlist keeps the raw value, so
                // maxCount reflects stored data rather than plotted points.
                dataSeries1
                        .add((double) (dsitems.get(i).getSport() == 0 ? 30
                                : dsitems.get(i).getSport()));
            }
        }
        // Sorting ascending puts the largest value last. With an empty list, maxCount keeps its
        // earlier value.
        Collections.sort(intlist);
        if (!intlist.isEmpty()) {
            maxCount = intlist.get(intlist.size() - 1);
        }

        AreaData line1 = new AreaData("小熊", dataSeries1, getResources()
                .getColor(R.color.sportlinechartlinecolor), getResources()
                .getColor(R.color.sportlinechartbgcolor));
        line1.setDotStyle(XEnum.DotStyle.HIDE);
        // This appends rather than clearing, so calling it after a chartDataSet method yields two
        // series.
        mDataset.add(line1);
    }

    /**
     * 设置默认的X轴坐标
     */
    private void chartLabels() {
        // Clearing first drops any day labels from printMonth, leaving exactly five categories to
        // match the five values in each fixed dataset.
        mLabels.clear();
        mLabels.add("2010");
        mLabels.add("2011");
        mLabels.add("2012");
        mLabels.add("2013");
        mLabels.add("2014");
    }

    private void chartDataSetOne() {
        List<Double> dataSeries1 = new LinkedList<Double>();
        dataSeries1.add(55d);
        dataSeries1.add(60d);
        dataSeries1.add(71d);
        dataSeries1.add(40d);
        dataSeries1.add(35d);

        AreaData line1 = new AreaData("小熊", dataSeries1, getResources()
                .getColor(R.color.sportlinechartlinecolor), getResources()
                .getColor(R.color.sportlinechartbgcolor));
        line1.setDotStyle(XEnum.DotStyle.HIDE);

        // Clearing keeps exactly one series in the chart.
        mDataset.clear();
        mDataset.add(line1);
    }

    private void chartDataSetTwo() {

        List<Double> dataSeries1 = new LinkedList<Double>();
        dataSeries1.add(30d);
        dataSeries1.add(20d);
        dataSeries1.add(100d);
        dataSeries1.add(80d);
        dataSeries1.add(10d);

        AreaData line1 = new AreaData("小熊", dataSeries1, getResources()
                .getColor(R.color.sportlinechartlinecolor), getResources()
                .getColor(R.color.sportlinechartbgcolor));
        line1.setDotStyle(XEnum.DotStyle.HIDE);

        mDataset.clear();
        mDataset.add(line1);
    }

    private void chartRender() {
        for (int i = 0; i < layout.getChildCount(); i++) {
            ObandAppLog.v(TAG, "one=====" + layout.getChildAt(i));
        }

        // 第一个元素是blankview
        if (layout.getChildCount() > 1) {
            // Child 0 is the axis background from the layout XML, and child 1 is the previous
            // chart. Removing it makes re-rendering replace the chart rather than stack a new one
            // on top.
            layout.removeViewAt(1);
        }

        charView = new LineChartView(this);
        ObandAppLog.v(TAG, "chartView====" + charView);

        // Height is 150 dp converted to pixels, and the width fills the parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, UIHelper.dip2px(this, 150));
        charView.setLayoutParams(lp);
        layout.addView(charView);

        // Any exception during chart setup is logged, and the chart view already added stays in
        // the layout with whatever settings were applied before the failure.
        try {
            // 获取轴与边距间的留白
            int[] ltrb = charView.getBarLnDefaultSpadding();
            // 设定图所占范围(这里不是指具体的point坐标，而是指图以外的预留空白区域)
            charView.getChart().setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);

            charView.getChart().setCategories(mLabels);
            charView.getChart().setDataSource(mDataset);

            // 设置数据轴
            charView.getChart().getDataAxis().setAxisMax(100);
            charView.getChart().getDataAxis().setAxisSteps(10);
            charView.getChart().getDataAxis().setVisible(false);
            charView.getChart().getPlotGrid().hideHorizontalLines();
            charView.getChart().getPlotGrid().hideVerticalLines();

            charView.getChart().setTopAxisVisible(true);
            // 右边显示Y轴数字
            charView.getChart().setRightAxisVisible(true);
            charView.getChart().getDataAxis().setAxisLineVisible(false);
            charView.getChart().getDataAxis().setTickMarksVisible(false);
            // 横坐标不显示轴
            charView.getChart().getCategoryAxis().setAxisLineVisible(false);
            charView.getChart().getCategoryAxis().setTickMarksVisible(false);
            charView.getChart().setAreaAlpha(100);

            charView.getChart().getPlotLegend().hideLegend();
            // 设置每一个拐点的值
            charView.getChart().getDataAxis()
                    .setLabelFormatter(new IFormatterTextCallBack() {
                        @Override
                        public String textFormatter(String value) {
                            // Labels arrive as text, are parsed to Double, and are printed with no
                            // decimals, so "55.0" becomes "55". DecimalFormat rounds half-even by
                            // default, so "40.5" becomes "40".
                            Double tmp = Double.parseDouble(value);
                            DecimalFormat df = new DecimalFormat("#0");
                            String label = df.format(tmp).toString();
                            return label;
                        }
                    });
            charView.getChart().setItemLabelFormatter(
                    new IFormatterDoubleCallBack() {
                        @Override
                        public String doubleFormatter(Double value) {
                            // Point labels use the same no-decimal format, so 71.0 is shown as
                            // "71".
                            DecimalFormat df = new DecimalFormat("#0");
                            String label = df.format(value).toString();
                            return label;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.onebtn:
            // Each button swaps the series, resets the labels, and rebuilds the chart. chartRender
            // runs last so the new view receives the updated lists.
            BaseToast.showBottomLongToast("one");
            chartDataSetOne();
            chartLabels();
            chartRender();
            break;
        case R.id.twobtn:
            BaseToast.showBottomLongToast("two");
            chartDataSetTwo();
            chartLabels();
            chartRender();
            break;
        default:
            break;
        }
    }
}
