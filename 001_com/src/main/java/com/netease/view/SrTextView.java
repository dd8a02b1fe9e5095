/*
 * Draws a block of text laid out by EndPageDrawer.layoutText one character at a time, with
 * optional jittered underlines under each line. onMeasure lays the text out for the given width,
 * sizes the view from the resulting lines and the cached font metrics, then rebuilds the underline
 * paths; onSizeChanged also rebuilds them and onDraw only replays them. Setters that change the
 * layout (text, size, gap, alignment) call requestLayout so the next measure lays out again; the
 * colour and underline-visibility setters only invalidate.
 */
package com.netease.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextLine;
import com.netease.commonreader.layout.TextPage;
import com.netease.snailread.R;
import com.netease.snailread.book.endpage.EndPageDrawer;
import com.netease.snailread.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SrTextView extends View {

    /**
     * 需要绘制的字体大小
     */
    private int textSize;

    /**
     * 文本行间距
     */
    private int lineGap;

    /**
     * 字体颜色
     */
    private int textColor;

    /**
     * 文字对齐
     */
    private int textAlign;

    /**
     * 文本对象
     */
    private TextPage layout;

    /**
     * 需要绘制的文字
     */
    private String text;

    /**
     * 用于绘制文本的paint
     */
    private Paint textPaint = new Paint();

    /**
     * 字体信息
     */
    private Paint.FontMetrics fontMetrics;

    /**
     * 控制是否绘制下划线
     */
    private boolean underLineVisible;

    /**
     * 用于绘制下划线的paint
     */
    private Paint underLinePaint;

    /**
     * 待绘制的下划线路径列表
     */
    private List<Path> underLinePaths;

    /**
     * 用于绘制下划线的PathEffect
     */
    private PathEffect underLineEffect;

    /**
     * 控制下划线的抖动幅度
     */
    private int jitterAmplitude;

    /**
     * 下划线的颜色
     */
    private int underLineColor;

    /**
     * 下划线的宽度
     */
    private int underLineWidth;

    /**
     * ViewWidth
     */
    private int viewWidth = 0;

    /**
     * ViewHeight
     */
    private int viewHeight = 0;

    /**
     * Inflation constructor; values from the SrTextView styleable override the defaults.
     */
    public SrTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    /**
     * Code-created view; only the defaults apply until setters are called.
     */
    public SrTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    /**
     * Order matters here: defaults first, then styleable overrides, and only then the paints, so
     * textPaint and fontMetrics reflect the final size and colour.
     */
    private void initAttributes(AttributeSet attrs) {
        // 初始化参数
        textAlign = 8;
        text = null;
        layout = null;
        textSize = JsonUtils.sp2px(getContext(), 14.0f);
        lineGap = JsonUtils.dip2px(getContext(), 10.0f);
        textColor = Color.BLACK;
        underLinePaths = new ArrayList<Path>();
        underLineColor = Color.rgb(0xed,0x71,0x61);
        underLineWidth = JsonUtils.dip2px(getContext(), 1.5f);
        // 抖动幅度3.5dip到rect高度（固定的高度，不跟字体等基线走）
        jitterAmplitude = JsonUtils.dip2px(getContext(), 3.5f);
        // 默认隐藏下划线
        underLineVisible = false;
        // 初始化配置
        TypedArray typedArr = attrs == null ? null : getContext().obtainStyledAttributes(attrs, R.styleable.SrTextView);
        if (typedArr != null) {
            try {
                // 载入用户配置
                textSize = typedArr.getDimensionPixelSize(R.styleable.SrTextView_stv_textSize, textSize);
                textColor = typedArr.getColor(R.styleable.SrTextView_stv_textColor, textColor);
                textAlign = typedArr.getInteger(R.styleable.SrTextView_stv_textAlign, textAlign);
                lineGap = typedArr.getDimensionPixelSize(R.styleable.SrTextView_stv_lineGap, lineGap);
                underLineColor = typedArr.getColor(R.styleable.SrTextView_stv_underLineColor, underLineColor);
                underLineVisible = typedArr.getBoolean(R.styleable.SrTextView_stv_underLineVisible, false);
                // When the attribute is absent this is null, so layout stays null and the view
                // measures to its padding.
                text = typedArr.getString(R.styleable.SrTextView_stv_text);
            } catch (Exception e) {
            } finally {
                // Runs on success and on failure; a failed read keeps the values read before it
                // and the defaults for the rest.
                typedArr.recycle();
            }
        }
        // 初始化画笔参数
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        // The cached metrics give the line height used by measuring, underline building and
        // drawing; setTextSize refreshes them.
        fontMetrics = textPaint.getFontMetrics();
        // 初始化下划线参数
        underLinePaint = new Paint();
        underLinePaint.setStyle(Paint.Style.STROKE);
        underLinePaint.setColor(underLineColor);
        underLinePaint.setStrokeWidth(underLineWidth);
        underLinePaint.setAntiAlias(true);
        // 创建下划线paintEffect
        underLineEffect = new CornerPathEffect(20);
        underLinePaint.setPathEffect(underLineEffect);
    }

    /**
     * Lays the text out for the spec width on every pass, so changes requested through
     * requestLayout take effect even when both dimensions are EXACTLY. Non-exact widths come from
     * measureWidth. Non-exact heights come from measureHeight, capped by the spec size under
     * AT_MOST and uncapped under UNSPECIFIED.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 读取测量参数
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 确保布局信息有效
        relayout(widthSize);
        // 处理后的测量参数
        int wSize = 0, hSize = 0;
        // 检查是否已经测量确定
        if (widthMode == MeasureSpec.EXACTLY) wSize = widthSize;

        // 需要进行布局信息测量
        if (widthMode != MeasureSpec.EXACTLY) wSize = measureWidth(widthSize);
        // 检查是否已经测量确定
        if (heightMode == MeasureSpec.EXACTLY) hSize = heightSize;

        // 需要进行layout信息测量
        if (heightMode != MeasureSpec.EXACTLY) hSize = measureHeight(heightMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : heightSize);

        // With padding 0, three lines, line height 20 and gap 10, an AT_MOST height of 200
        // measures 3 × 20 + 2 × 10 = 80.
        setMeasuredDimension(wSize, hSize);
        // 布局信息已更新，重建下划线
        buildUnderLines();
    }

    /**
     * Null text clears the layout; otherwise the text is laid out into the width minus horizontal
     * padding.
     */
    private void relayout(int width) {
        // 仅仅针对新文本进行layout处理
        layout = text == null ? null : EndPageDrawer.layoutText(text, textSize, width - getPaddingLeft() - getPaddingRight(), 0.0f, textAlign);
    }

    /**
     * With no layout or zero lines the result is the padding only, and multi-line text takes the
     * whole given width. Single-line text takes the padding plus the line's marginRight and is
     * laid out again at that width, so drawing matches the measured size: padding 10 + 10 and
     * marginRight 200 give 220, relaid into 200 px.
     */
    private int measureWidth(int maxWidth) {
        // 初始测量宽度就是padding
        int w = getPaddingLeft() + getPaddingRight();
        if (layout == null) return w;
        // 多行文本直接使用给定宽度
        if (layout.getSegmentCount() > 1) return maxWidth;
        // 单行文本使用该行的宽度
        if (layout.getSegmentCount() == 1) {
            TextLine line = layout.getSegment(0);
            w += (int) line.marginRight;
            // 需要调整布局信息的宽度
            if (maxWidth != w) relayout(w);
        }
        return w;
    }

    /**
     * Adds lc line heights (font bottom minus top) and lc - 1 gaps to the padding, then caps the
     * total at maxHeight. The compound assignment truncates to int: three lines of 19.5 px add 58,
     * not 58.5.
     */
    private int measureHeight(int maxHeight) {
        // 初始测量高度
        int h = getPaddingTop() + getPaddingBottom();
        if (layout == null) return h;
        // 加上所有的行数
        int lc = layout.getSegmentCount();
        // 一行的高度
        float linehHeight = fontMetrics.bottom - fontMetrics.top;
        if (lc > 0)  {
            // 添加单行高度
            h += (lc * linehHeight);
            // 添加行间距
            h += ((lc - 1) * lineGap);
            // 不超过给定高度
            h = Math.min(maxHeight, h);
        }
        return h;
    }

    // 构建下划线路径
    private void buildUnderLines() {
        // Paths are built only once the view has a width. They are rebuilt after measuring and on
        // size changes, not on each draw, so the jitter stays still between frames.
        if (layout == null || viewWidth == 0) return;
        // 清空之前的路径
        underLinePaths.clear();
        // 总的行数
        int lc = layout.getSegmentCount();
        // 左坐标
        int offsetLeft = getPaddingLeft();
        // 处理文本行
        if (lc > 0) {
            // 一行的高度
            float lineHeight = fontMetrics.bottom - fontMetrics.top;
            // 当前行的位置
            float yOffset = getPaddingTop();
            // 遍历所有行，并构建对应的下划线
            for (int i = 0; i < lc; i++) {
                // 计算当前行的纵向位置
                if (i == 0) {
                    // The first underline sits a full line height below paddingTop, at the font's
                    // bottom, while onDraw puts the first baseline at paddingTop - top. Both then
                    // step by gap plus line height, so each underline keeps the same offset from
                    // its text.
                    yOffset += (lineHeight);
                } else {
                    yOffset += (lineGap + lineHeight);
                }

                // 文本行信息
                TextLine line = layout.getSegment(i);

                // 当前行的横向偏移：由行首落款和对齐确定
                float xOffset = offsetLeft + line.marginLeft;

                // 构建下划线path
                Path path = new Path();
                // Each point drops a random 0 to jitterAmplitude px below the line, so every
                // rebuild gives a new shape.
                path.moveTo(xOffset, (float) (jitterAmplitude * Math.random()) + yOffset);

                // 当前行的字符数
                int len = line.endIndex - line.startIndex + 1;
                // Advances x exactly as onDraw does, so one point lands after each drawn
                // character; skipped elements add no point and the wrapAfter hyphen is not
                // covered.
                for (int j = 0; j < len; j++) {
                    // 需要绘制的文字
                    TextElement c = layout.getElement(line.startIndex + j);
                    // 跳过非文字内容
                    if (!c.isTextType()) continue;
                    // 跳过宽度为空的字符
                    if (c.width == 0) continue;

                    // 更新横向偏移 - 测量信息决定
                    xOffset = xOffset + c.width + c.baseline;

                    // 添加下划线的抖动
                    path.lineTo(xOffset, (float) (jitterAmplitude * Math.random()) + yOffset);
                }

                // Closing point at the last x; a line with nothing drawable yields a segment of
                // zero horizontal length.
                path.lineTo(xOffset, (float) (jitterAmplitude * Math.random()) + yOffset);
                // 保存当前path
                underLinePaths.add(path);
            }
        }
    }

    /**
     * buildUnderLines needs a nonzero width, so the call at the end of the first measure does
     * nothing and the first size change builds the paths. Later measures rebuild them because the
     * width is already known.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 保存viewWidth
        viewWidth = w;
        viewHeight = h;
        // 创建下划线数据
        buildUnderLines();
    }

    /**
     * Replays the layout: characters are drawn one by one at the positions the layout gives, and
     * the cached underline paths are drawn last, on top of the text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (layout == null) return;
        // 当前行的纵向偏移
        float yOffset = getPaddingTop();
        // 总的行数
        int lc = layout.getSegmentCount();
        // 左坐标
        int offsetLeft = getPaddingLeft();

        // 处理文本行
        if (lc > 0) {
            // 一行的高度
            float lineHeight = fontMetrics.bottom - fontMetrics.top;
            // 遍历所有行，并绘制对应的文本
            for (int i = 0; i < lc; i++) {
                // 打印一行文本
                if (i == 0) {
                    // top is negative, so this moves down to the first baseline: with top -18,
                    // bottom 5, gap 10 and paddingTop 4, the baselines fall at 22, 55 and 88.
                    yOffset += (-fontMetrics.top);
                } else {
                    yOffset += (lineGap + lineHeight);
                }

                // 文本行信息
                TextLine line = layout.getSegment(i);

                // 当前行的横向偏移：由行首落款和对齐确定
                float xOffset = offsetLeft + line.marginLeft;

                // 当前行的字符数
                int len = line.endIndex - line.startIndex + 1;
                for (int j = 0; j < len; j++) {
                    // 需要绘制的文字
                    TextElement c = layout.getElement(line.startIndex + j);
                    // 跳过非文字内容
                    if (!c.isTextType()) continue;
                    // 跳过宽度为空的字符
                    if (c.width == 0) continue;
                    // 绘制当前字符

                    canvas.drawText(String.valueOf(c.character), xOffset, yOffset, textPaint);
                    // 更新横向偏移 - 测量信息决定
                    xOffset = xOffset + c.width + c.baseline;

                    // 处理wrap字符
                    if (c.wrapAfter) {
                        // The hyphen goes at the x reached after the character and does not
                        // advance xOffset.
                        canvas.drawText("-", xOffset, yOffset, textPaint);
                    }
                }
            }
            // 根据配置是否需要绘制下划线
            if (underLineVisible && underLinePaths.size() > 0) {
                // Visibility is checked only here, so toggling it needs just invalidate; the paths
                // exist whether or not they are shown.
                for (Path path : underLinePaths) {
                    canvas.drawPath(path, underLinePaint);
                }
            }
        }
    }

    /**
     * 配置待渲染的文本内容，确保调用方是在UI线程中触发
     * @param text 原始文本
     */
    public void setText(String text) {
        // Null becomes an empty string, so afterwards the layout is built from "" rather than
        // cleared; the equality check then skips relayout when the text repeats.
        if (text == null){
            text = "";
        }
        // 如果文本未发生任何变化，则直接返回
        if (text.equals(this.text)) return;
        // 更新文本对象
        this.text = text;
        // 更新显示的文本信息
        requestLayout();
    }

    /**
     * 设置文本显示字体大小
     * @param textSize 字体大小 单位sp
     */
    public void setTextSize(int textSize) {
        // The size is given in sp and converted; non-positive sizes are ignored, yet requestLayout
        // still runs.
        if (textSize > 0) {
            this.textSize = JsonUtils.sp2px(getContext(), textSize);
            textPaint.setTextSize(this.textSize);
            // 更新全局字体信息
            fontMetrics = textPaint.getFontMetrics();
        }
        requestLayout();
    }

    /**
     * 设置文本的颜色
     * @param color 颜色值
     */
    public void setTextColor(@ColorInt int color) {
        // Colour does not change geometry, so a redraw is enough.
        this.textColor = color;
        textPaint.setColor(this.textColor);
        invalidate();
    }
    /**
     * 设置文本行间距（不包含最后一行）
     * @param gap 间距 单位px
     */
    public void setLineGap(int gap) {
        // The gap is in px and, unlike the size in setTextSize, is not converted.
        if (this.lineGap != gap) {
            this.lineGap = gap;
            requestLayout();
        }
    }
    /**
     * 设置文本对齐方式 -- 目前仅支持统一的文本对齐方式
     * @param align 对齐方式
     */
    public void setTextAlign(int align) {
        // Alignment is passed to layoutText, so a change needs a new layout.
        if (this.textAlign != align) {
            this.textAlign = align;
            requestLayout();
        }
    }

    /**
     * 控制下划线是否可见
     * @param show 是否显示
     */
    public void setUnderLineVisible(boolean show) {
        this.underLineVisible = show;
        invalidate();
    }
    /**
     * 设置下划线的颜色值
     * @param color 颜色
     */
    public void setUnderLineColor(@ColorInt int color) {
        // Updates the existing paint; the built paths are reused as they are.
        this.underLineColor = color;
        underLinePaint.setColor(this.underLineColor);
        invalidate();
    }
}
