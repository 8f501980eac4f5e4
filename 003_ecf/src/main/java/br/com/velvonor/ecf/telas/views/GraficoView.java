/*
 * Builds a JFreeChart line chart with no title, a "Meses" category axis and a "Valores" value
 * axis, filled from a fixed in-memory dataset, and wraps it in a ChartPanel that callers get from
 * getChartPanel. All the work happens once in the constructor.
 */
package br.com.velvonor.ecf.telas.views;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;

public class GraficoView {
	private ChartPanel chartPanel;
	
	public GraficoView () {
		DefaultCategoryDataset dataset = createDataset();
 
        JFreeChart chart = ChartFactory
                .createLineChart("", "Meses", "Valores", dataset);
        
        chartPanel = new ChartPanel(chart);
	}
	
	public ChartPanel getChartPanel() {
		return chartPanel;
	}
	
	private DefaultCategoryDataset createDataset () {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		 
        // Single series keyed "Visitor", one value per month in insertion order, which sets the
        // x-axis order: 50 for Janeiro, rising by 50 each month to 600 for Dezembro.
        dataset.addValue(50, "Visitor", "Janeiro");
        dataset.addValue(100 , "Visitor", "Fevereiro");
        dataset.addValue(150 , "Visitor", "Março");
        dataset.addValue(200 , "Visitor", "Abril");              
        dataset.addValue(250 , "Visitor", "Maio");              
        dataset.addValue(300 , "Visitor", "Junho");
        dataset.addValue(350 , "Visitor", "Julho");
        dataset.addValue(400 , "Visitor", "Agosto");
        dataset.addValue(450 , "Visitor", "Setembro");
        dataset.addValue(500 , "Visitor", "Outubro");
        dataset.addValue(550 , "Visitor", "Novembro");
        dataset.addValue(600 , "Visitor", "Dezembro");
        return dataset;
	}
	
}
