/*
 * Draws report statistics as charts for a PDF with the AChartEngine library: bar charts of trigger
 * counts and symptom counts, and a pie chart of medication shares. Each show method builds a
 * dataset and renderer from the ReportData, then posts work to the UI thread. That work creates
 * the chart view, draws it into an 800 × 700 bitmap and puts the bitmap into an ImageView. The bar
 * charts pass their data through the renderer and dataset fields, which the posted work reads when
 * it runs, and getBitmap returns whatever the last finished run produced. The Context must be an
 * Activity, since posting casts it.
 */
package com.pelletix.us.migraineediary.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.model.export.ReportData;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Set;

/**
 * The Class PdfChartHelper.
 */
@SuppressLint("InflateParams")
public class PdfChartHelper {
	
	/** The renderer. */
	private XYMultipleSeriesRenderer renderer;
	
	/** The dataset. */
	private XYMultipleSeriesDataset dataset;
    
    /** The image view. */
    private final ImageView imageView;
	
	/** The context. */
	private final Context context;
	
	/** The bitmap. */
	private Bitmap bitmap;
	
	/** The stats. */
	private final ReportData stats;
	
	/** The chart view. */
	private GraphicalView chartView;
	
	/**
	 * Instantiates a new pdf chart helper.
	 *
	 * @param context the context
	 * @param reportData the report data
	 */
	public PdfChartHelper(Context context, ReportData reportData) {
		this.context = context;
		// The layout is inflated only to reach its ImageView; the chart bitmap ends up there,
		// while the layout itself isn't kept.
		LinearLayout chartLayout =(LinearLayout) LayoutInflater.from(context).inflate(R.layout.custom_pdf_barchart_view, null);
		imageView = (ImageView) chartLayout.findViewById(R.id.iv_graph);
		stats = reportData;
	}
	
	/**
	 * Render to bitmap.
	 *
	 * @param view the view
	 * @return the bitmap
	 */
	private Bitmap renderToBitmap(View view){
		// The bitmap is always 800 × 700 whatever the view's size; the view's background, or plain
		// white when it has none, is painted first and the view is drawn over it.
		Bitmap bitmap=Bitmap.createBitmap(800, 700, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		Drawable drawable=view.getBackground();
		if(drawable!=null)
			drawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return bitmap;
	}
	
	/**
	 * To list.
	 *
	 * @param keys the keys
	 * @return the array list
	 */
	private ArrayList<String> toList (Set<String> keys)
	{
        // Copies the keys into a list so that one index ties together a key, its bar's X position,
        // its text label and its renderer.
        ArrayList<String> list = new ArrayList<String>();
        for(String s : keys)
        	list.add(s);
       return list;
	}
	
	/**
	 * Applies the shared axis, label and font settings of the bar charts.
	 *
	 * @param chartRenderer the renderer
	 */
	private void configureRenderer(XYMultipleSeriesRenderer chartRenderer)
	{
        // Settings shared by the bar charts: labels, font sizes and alignment, with every pan,
        // zoom and click feature switched off, since the chart only becomes a still image.
        chartRenderer.setYTitle("Number of Occurrences", 0);// Y axis label
        // No numeric X labels, so only the per-bar text labels added later appear under the bars.
        chartRenderer.setXLabels(0);
        
        chartRenderer.setBackgroundColor(Color.TRANSPARENT);
        chartRenderer.setApplyBackgroundColor(true);
        
        chartRenderer.setZoomButtonsVisible(true);
        chartRenderer.setZoomButtonsVisible(false);
        chartRenderer.setYLabelsAlign(Paint.Align.LEFT);
        chartRenderer.setAxisTitleTextSize(24.0f);//Axes text size
        chartRenderer.setLabelsTextSize(17.0f);//Label Text Size     
        chartRenderer.setZoomButtonsVisible(false);
        chartRenderer.setPanEnabled(false, false);
        chartRenderer.setClickEnabled(false);
        chartRenderer.setZoomEnabled(false, false);
        chartRenderer.setFitLegend(true);
        chartRenderer.setZoomEnabled(false);
        chartRenderer.setExternalZoomEnabled(false);
        chartRenderer.setAntialiasing(true);
        chartRenderer.setInScroll(false);
        chartRenderer.setXLabelsAlign(Paint.Align.RIGHT);
        // Rotates the X text labels to 315 degrees so long names slant instead of overlapping.
        chartRenderer.setXLabelsAngle(315.0f);
        chartRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        chartRenderer.setTextTypeface("sans_serif", Typeface.NORMAL);//(String typeface, int style)
	}
	
	/**
	 * This method used to show bar chart based on trigger.
	 */
	public void showTriggerBarChart()
	{
		// Charts one bar per trigger, each a separate single-point series so that every bar can
		// get its own colour.
		ArrayList<String> key = toList(stats.tallies.counts.keySet());       
        
        XYMultipleSeriesRenderer dr = new XYMultipleSeriesRenderer();
        renderer = dr;
        ArrayList<XYSeries> graph = new ArrayList<XYSeries>();
        int maxval = 0;
        int previousCount = 0;
       
                   
        for(int i=0;i<key.size();i++)
		{
			XYSeries series = new XYSeries("");
			int val = stats.tallies.counts.get(key.get(i));
			// maxval ends as the largest count and sets the Y axis height below.
			if(maxval <= val){
				maxval = val;
			}
			series.add(i, val);
			graph.add(series);
		}       
        
        // Seeding with the first count keeps the first bar at full opacity.
        if(key.size() > 0)
        	previousCount = stats.tallies.counts.get(key.get(0));
        
        ArrayList<SimpleSeriesRenderer> barlist = new ArrayList<SimpleSeriesRenderer> ();
        
        dataset = new XYMultipleSeriesDataset();
		int shade=0;
		for(int i = 0; i<graph.size();i++)
		{
			dataset.addSeries(graph.get(i));
			XYSeriesRenderer renderer = new XYSeriesRenderer();
			// shade counts how many times the count changed from the previous bar in key order;
			// for example, counts 5, 5, 3, 3 give shades 0, 0, 1, 1.
			if(previousCount != stats.tallies.counts.get(key.get(i))){
				shade++;
				previousCount = stats.tallies.counts.get(key.get(i));
			}
			// With four bars those shades give alpha 255 × 4 / 4 = 255 and 255 × 3 / 4 = 191.
			// shade never exceeds size - 1, so every bar stays visible.
			int alpha = 255 *(graph.size() - shade) / graph.size();
			renderer.setColor(Color.argb(alpha, 21, 131, 193));
			renderer.setDisplayChartValues(true);
			renderer.setChartValuesTextAlign(Paint.Align.CENTER);
			renderer.setChartValuesTextSize(15.0f);
			renderer.setFillPoints(true);
			barlist.add(renderer);
		}
		
		// X runs from -0.5 so the first bar at 0 isn't cut off at the left edge; with no keys the
		// chart has no bars and a Y range of 0 to 10.
		dr.setXAxisMin(-0.5d);
        dr.setYAxisMin(0.0d);
        dr.setXAxisMax(key.size());
        
        // Up to 10 bars get width 50, 11 to 19 bars get 30, and 20 or more are sized by 0.3
        // spacing instead.
        if(key.size() <= 10)
            dr.setBarWidth(50.0f);
        else if(key.size() >= 20)
            dr.setBarSpacing(0.3d);           
        else
            dr.setBarWidth(30.0f);
        configureRenderer(dr);
       
        int lengthlabel = 0;
       
        // Leaves a quarter of headroom above the tallest bar using integer division: 20 gives 25,
        // and 13 gives 130 / 8 = 16. Counts up to 9 use a fixed 10.
        if(maxval <= 9)
            dr.setYAxisMax(10.0d);
        else if(maxval >= 10)
            dr.setYAxisMax(maxval * 10/8);
        else
            dr.setYAxisMax(0.0d);
       
        dr.setYLabels(10);//Number of Label in left of chart
        dr.setXLabelsPadding(7.0f);
       
        dr.setShowLegend(false);
        dr.setMarginsColor(Color.WHITE);//Color of under label panel
        dr.setAxesColor(Color.BLACK);
        dr.setGridColor(Color.BLACK);
        dr.setLabelsColor(Color.BLACK);//Label text color
       
       
        // Labels over 26 characters are cut to their first 26 plus "...", and lengthlabel tracks
        // the longest full label so far.
        for(int i = 0; i < key.size(); i++)
        {
            if(lengthlabel <= key.get(i).length())
                lengthlabel = key.get(i).length();
           
            if(key.get(i).length() > 26)
                dr.addXTextLabel(i,key.get(i).substring(0, 26) + "...");
            else
                dr.addXTextLabel(i,key.get(i));
           
            // Margins are top, left, bottom, right; longer labels need more left and bottom room
            // for the slanted text. The margins are reset on each pass, so the last pass decides
            // by the longest label.
            if(lengthlabel >= 25)
                dr.setMargins(new int[] {60, 130, 150, 20});// Side of Chart panel 
            else if(lengthlabel > 17 && lengthlabel <25)
                dr.setMargins(new int[] {60, 110, 110, 20});
            else
                dr.setMargins(new int[] {60, 90, 90, 20});
             
        }
 
        for(int i=0;i<barlist.size();i++)
        {
            dr.addSeriesRenderer(barlist.get(i));
        }
        dr.setXLabelsColor(Color.BLACK);
        dr.setYLabelsColor(0, Color.BLACK);
        dr.setShowCustomTextGrid(true);
        dr.setShowGrid(true);
        ((Activity) context).runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		
        		// Reads the renderer and dataset fields when it runs, not when posted. From the UI
        		// thread runOnUiThread runs this at once; from another thread it must run before
        		// the next bar chart call replaces those fields.
        		chartView =
        				ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.STACKED);
                // Only now does getBitmap have a result; a caller on another thread has to wait
                // for this to run.
                bitmap = renderToBitmap(chartView);
                imageView.setImageBitmap(bitmap);   
        	}
        });
	}
	
	/**
	 * This method used to show bar chart based on symptom.
	 */
	public void showSymptomBarChart()
	{
		
		// Same construction as the trigger chart, fed by symptom frequencies.
		ArrayList<String> key = toList(stats.frequencies.counts.keySet());    
       
        XYMultipleSeriesRenderer dr = new XYMultipleSeriesRenderer();
        renderer = dr;
        ArrayList<XYSeries> graph = new ArrayList<XYSeries>();
        int maxval = 0;
        
        for(int i=0;i<key.size();i++)
		{
			XYSeries series = new XYSeries("");
			int val = stats.frequencies.counts.get(key.get(i));
			if(maxval <= val){
				maxval = val;
			}
			series.add(i, val);
			graph.add(series);
		}        
        
        ArrayList<SimpleSeriesRenderer> barlist = new ArrayList<SimpleSeriesRenderer> ();
        int previousCount = 0;
        if(key.size() > 0)
        	previousCount = stats.frequencies.counts.get(key.get(0));
        int shade=0;
        dataset = new XYMultipleSeriesDataset();
        for(int i = 0; i < graph.size(); i++)
        {
            dataset.addSeries(graph.get(i));
            XYSeriesRenderer renderer = new XYSeriesRenderer();
            // Same shading rule as the trigger chart: opacity steps down each time the count
            // differs from the previous bar's.
            if(previousCount != stats.frequencies.counts.get(key.get(i))){
				shade++;
				previousCount = stats.frequencies.counts.get(key.get(i));
			}
            int alpha = 255 *(graph.size() - shade)/graph.size();
            renderer.setColor(Color.argb(alpha, 21, 131, 193));
            renderer.setDisplayChartValues(true);
            renderer.setChartValuesTextAlign(Paint.Align.CENTER);
            renderer.setChartValuesTextSize(15.0f);
            renderer.setFillPoints(true);
            barlist.add(renderer);
        }
       
        dr.setXAxisMin(-0.5d);
        dr.setYAxisMin(0.0d);
        dr.setXAxisMax(key.size());
       
        if(key.size() <= 10)
            dr.setBarWidth(50.0f);
        else if(key.size() >= 20)
            dr.setBarSpacing(0.3d);           
        else
            dr.setBarWidth(30.0f);
        // The same settings configureRenderer applies, written out in place.
        dr.setYTitle("Number of Occurrences", 0);// Y axis label
        dr.setXLabels(0);
       
        dr.setBackgroundColor(Color.TRANSPARENT);
        dr.setApplyBackgroundColor(true);
       
        dr.setZoomButtonsVisible(true);
        dr.setZoomButtonsVisible(false);
        dr.setYLabelsAlign(Paint.Align.LEFT);
        dr.setAxisTitleTextSize(24.0f);//Axes text size
        dr.setLabelsTextSize(17.0f);//Label Text Size      
        dr.setZoomButtonsVisible(false);
        dr.setPanEnabled(false, false);
        dr.setClickEnabled(false);
        dr.setZoomEnabled(false, false);
        dr.setFitLegend(true);
        dr.setZoomEnabled(false);
        dr.setExternalZoomEnabled(false);
        dr.setAntialiasing(true);
        dr.setInScroll(false);
        dr.setXLabelsAlign(Paint.Align.RIGHT);
        dr.setXLabelsAngle(315.0f);
        dr.setYLabelsAlign(Paint.Align.RIGHT);
        dr.setTextTypeface("sans_serif", Typeface.NORMAL);//(String typeface, int style)
       
        int lengthlabel = 0;
       
        if(maxval <= 9)
            dr.setYAxisMax(10.0d);
        else if(maxval >= 10)
            dr.setYAxisMax(maxval * 10/8);
        else
            dr.setYAxisMax(0.0d);
       
        dr.setYLabels(10);//Number of Label in left of chart
        dr.setXLabelsPadding(7.0f);
       
        dr.setShowLegend(false);
        dr.setMarginsColor(Color.WHITE);//Color of under label panel
        dr.setAxesColor(Color.BLACK);
        dr.setGridColor(Color.BLACK);
        dr.setLabelsColor(Color.BLACK);//Label text color
       
       
        for(int i = 0; i < key.size(); i++)
        {
            if(lengthlabel <= key.get(i).length())
                lengthlabel = key.get(i).length();
           
            // Labels longer than 28 characters are cut to 26 plus "...", so labels of 27 or 28
            // characters stay whole.
            if(key.get(i).length() > 28)
                dr.addXTextLabel(i,key.get(i).substring(0, 26) + "...");
            else
                dr.addXTextLabel(i,key.get(i));
           
        }
        // Set once after the loop from the longest label: 25 or more characters, 18 to 24, or up
        // to 17.
        if(lengthlabel >= 25)
            dr.setMargins(new int[] {60, 130, 150, 20});// Side of Chart panel 
        else if(lengthlabel > 17 && lengthlabel <25)
            dr.setMargins(new int[] {60, 110, 110, 20});
        else
            dr.setMargins(new int[] {60, 90, 90, 20});
         
       
        for(int i=0;i<barlist.size();i++)
        {
            dr.addSeriesRenderer(barlist.get(i));
        }
        dr.setXLabelsColor(Color.BLACK);
        dr.setYLabelsColor(0, Color.BLACK);
        dr.setShowCustomTextGrid(true);
        dr.setShowGrid(true);
        ((Activity) context).runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		
        		chartView =
        				ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.STACKED);
                bitmap = renderToBitmap(chartView);
                imageView.setImageBitmap(bitmap);   
        	}
        });
		
	}
	
	/**
	 * This method used to show pie chart based on medication.
	 */
	public void showMedicationPieChart()
	{
		// Sum of all medication counts, the denominator of every slice's percentage.
		int total = 0;
		for(int i = 0;i<stats.categories.items.size();i++)
		{
			total += stats.categories.items.get(i).count;
		}
		
		ArrayList<Double> value = new ArrayList<Double>();
		
		
		
		double remain = 0;
		int nolabel = stats.categories.items.size();
		// The first five items in list order each get their own slice as a percentage; counts from
		// the sixth item on are pooled in remain.
		for(int j=0;j<nolabel;j++)
		{
			//------5 Label
			if(j < 5)
				value.add((double) stats.categories.items.get(j).count *100 / (double)total);
            
            else
            {
                remain = 	remain + (double) stats.categories.items.get(j).count;               
			}
			
		}
		        
        // The pooled items become one sixth slice, so the pie has at most six slices; for example,
        // items 40, 30, 10, 10, 5, 3, 2 give slices of 40, 30, 10, 10, 5 and 5 percent.
        if(nolabel > 5)
        	value.add(remain * 100 / (double)total);
		
		// One colour per possible slice, from darkest to lightest.
		int[] color = new int[] { 
		        Color.rgb (21, 131, 193),
		        Color.rgb (83, 149, 203),
		        Color.rgb (125, 169, 214),            
		        Color.rgb (166, 193, 226),
		        Color.rgb (207, 221, 240),
		        Color.rgb (212, 225, 250)};
		
		final CategorySeries series = new CategorySeries("Medication distribution");
		for (int j = 0; j < value.size (); j++)
		{	
			// Rounds to one decimal place: 33.333 percent becomes 333.33, rounds to 333, and is
			// stored as 33.3.
			double rounded = Math.round(value.get(j) / 100 *1000);
			series.add(rounded / 10);
		}
		
		final DefaultRenderer multiRender = new DefaultRenderer();
		
		for (int j = 0; j < value.size(); j++)
		{
			SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
		
			if(j < color.length)
				renderer.setColor(color[j]);
			else
				renderer.setColor(color[color.length-1]);

			renderer.setChartValuesTextAlign(Paint.Align.CENTER);
			// These pie-wide settings are reapplied on every pass; only addSeriesRenderer adds
			// something new, one renderer per slice in series order.
			multiRender.setBackgroundColor(Color.WHITE);
			multiRender.setApplyBackgroundColor(true);
			multiRender.setLabelsColor(Color.WHITE);
			multiRender.setPanEnabled(false);
			multiRender.setShowLegend(false);
			multiRender.setLabelsTextSize(26.0f);
			multiRender.setDisplayValues(true);
			multiRender.setShowGridX(false);
			multiRender.setScale(1.3f);
			multiRender.addSeriesRenderer(renderer);
		}
		
		multiRender.setChartTitle("");
		multiRender.setChartTitleTextSize(20.0f);
		multiRender.setZoomButtonsVisible(false);
		((Activity) context).runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		
        		// series and multiRender are final locals, so unlike the bar charts a later call
        		// can't replace them before this runs.
        		chartView =
        				ChartFactory.getPieChartView(context, series, multiRender);
        		bitmap = renderToBitmap(chartView);
                imageView.setImageBitmap(bitmap);   
        	}
        });
		
	}

	/**
	 * Gets the bitmap.
	 *
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		// Null until a posted rendering has run; after that, the latest chart drawn.
		return bitmap;
	}
}
