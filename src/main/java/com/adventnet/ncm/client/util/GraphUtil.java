/*
 * Builds JFreeChart datasets and restyles already-created charts for network configuration
 * reports. Each get...DataSet method turns counts into a pie or category dataset. Its section or
 * series labels come from NmsUtil.GetString resource keys or from fixed English text. Each
 * process... method casts a chart passed as Object to JFreeChart and sets colours, fonts, margins
 * and label formats. The two halves are tied only by position: a pie section or bar series takes
 * its paint from the index at which the dataset added it, so a builder's insertion order and the
 * setSectionPaint or setSeriesPaint indexes in its processor must change together. The class holds
 * no fields, so each call works only on its arguments.
 */
package com.adventnet.ncm.client.util;

import com.adventnet.nms.util.NmsUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardPieItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.renderer.BarRenderer;
import org.jfree.chart.renderer.BarRenderer3D;
import org.jfree.data.DefaultCategoryDataset;
import org.jfree.data.DefaultPieDataset;
import org.jfree.data.PieDataset;

/**
 * Every public method declares throws Exception, so callers must catch or pass it on even where
 * the body throws nothing checked.
 */
public class GraphUtil {

    /**
     * Adds three sections in the order reviewed, pending, not assigned, giving indexes 0, 1 and 2,
     * which the PCI_PIEGRAPH branch of processPieChart paints 0x68BE51, 0xFF0000 and 0xFFB51E. The
     * dataset is keyed by label, so if two resource lookups returned the same text, one section
     * would hold only the later value.
     */
    public DefaultPieDataset getPCIReviewPieDataSet(long reviewed, long pending, long not_assigned)
            throws Exception {

        DefaultPieDataset data = new DefaultPieDataset();
        String review_disp = NmsUtil.GetString("jsp.commonstr.PCIReviewed");
        String pending_disp = NmsUtil.GetString("jsp.commonstr.PCIPending");
        String notassigned_disp = NmsUtil.GetString("ncm.Util.GraphUtil.pciNotAssigned");

        data.setValue(review_disp, reviewed);
        data.setValue(pending_disp, pending);
        data.setValue(notassigned_disp, not_assigned);

        return data;
    }


    /**
     * Derives the unchanged slice from the total: total 10 and changed 3 give 7 unchanged and 3
     * changed. Unchanged is added first, so under CONFIG_CHANGES_PIE_GRAPH it takes index 0 and
     * the 0x68BE51 paint, and changed takes index 1 and 0xFFB51E.
     */
    public DefaultPieDataset getChangedDevicePieDataSet(long total, long changed)
            throws Exception {
        long unchanged = total - changed;
        DefaultPieDataset data = new DefaultPieDataset();

        String Unchanged_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Unchanged");
        String Changed_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Changed");
        data.setValue(Unchanged_disp, unchanged);
        data.setValue(Changed_disp, changed);

        return data;
    }

    /**
     * The parameter order differs from the insertion order. The conflict count goes in first, then
     * the unchanged count under the no-conflict label, then not-backed-up, matching the three
     * CONFLICT_PIE_GRAPH paints at indexes 0, 1 and 2.
     */
    public DefaultPieDataset getConflictPieDataSet(long unchanged, long conflict, long notbackedup)
            throws Exception {

        DefaultPieDataset data = new DefaultPieDataset();
        String Conf_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Conflict");
        String NoConf_disp = NmsUtil.GetString("ncm.Util.GraphUtil.No_Conflict");
        String NotBackedUp_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up");


        data.setValue(Conf_disp, conflict);
        data.setValue(NoConf_disp, unchanged);
        data.setValue(NotBackedUp_disp, notbackedup);

        return data;
    }

    /**
     * Only two sections are added, marked before not marked, at indexes 0 and 1 to match the two
     * paints of the EOLNOTEOL_PIE_GRAPH branch.
     */
    public DefaultPieDataset getEolNotEolPieDataSet(long eolData, long notEOLData, long devicetobeeol)
            throws Exception {

        DefaultPieDataset data = new DefaultPieDataset();

        String eol = NmsUtil.GetString("ncm.ReportUtil.MarkedEOL");
        String notEol = NmsUtil.GetString("ncm.ReportUtil.NotMarkedEOL1");

        data.setValue(eol, eolData);
        data.setValue(notEol, notEOLData);

        return data;
    }


    /**
     * Success is added before failure, which is why the BackupStatus_PIE_GRAPH branch paints index
     * 0 with gp1 and index 1 with gp0.
     */
    public DefaultPieDataset getBackupStatusPieDataSet(long backedup, long notBackedup)
            throws Exception {

        DefaultPieDataset data = new DefaultPieDataset();

        String BackedUp_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Backup_success");
        String NotBackedUp_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Backup_failure");


        data.setValue(BackedUp_disp, backedup);
        data.setValue(NotBackedUp_disp, notBackedup);


        return data;
    }


    /**
     * Restyles a 3D pie chart in place. The casts require a JFreeChart whose plot is a PiePlot3D,
     * or a ClassCastException is thrown. graphType picks the per-section paints and must not be
     * null, since equals is called on it; a value matching no branch leaves the plot's default
     * section colours. params is consulted only for the PIEDATASET entry, which decides whether
     * integer section labels are installed.
     */
    public void processPieChart(Object chart, Map params, String graphType)
            throws Exception {

        JFreeChart jfree = (JFreeChart) chart;
        jfree.setAntiAlias(true);
        jfree.setBorderPaint(new Color(0xFFFFFF));
        jfree.setBackgroundPaint(new Color(0xFFFFFF));

        PiePlot3D plot = (PiePlot3D) (((JFreeChart) chart).getPlot());
        // Depth factor 0.1 sets the 3D thickness as a fraction of plot height, alpha 0.5 draws
        // sections half transparent, a null outline paint removes the plot border, and the start
        // angle of 300 degrees sets where the first section begins.
        plot.setDepthFactor(0.1);
        plot.setForegroundAlpha(0.5f);
        plot.setOutlinePaint(null);
        plot.setStartAngle(300.0);

        // Each paint below has the same colour at both ends, so it fills as one flat colour; gp2
        // is assigned only in branches that colour a third section.
        GradientPaint gp0;
        GradientPaint gp1;
        GradientPaint gp2;

        // Each branch's indexes follow the order in which the matching builder inserted sections;
        // getChangedDevicePieDataSet adds unchanged, then changed.
        if (graphType.equals("CONFIG_CHANGES_PIE_GRAPH")) {
            gp0 = new GradientPaint(0, 0, new Color(0x68BE51), 0, 0, new Color(0x68BE51)); //Color of UnchangedSection in ChangesGraph
            gp1 = new GradientPaint(0, 0, new Color(0xFFB51E), 0, 0, new Color(0xFFB51E)); //Color of ChangedSection in ChangesGraph

            plot.setSectionPaint(0, gp0);
            plot.setSectionPaint(1, gp1);
        } else if (graphType.equals("CONFLICT_PIE_GRAPH")) {
            gp0 = new GradientPaint(0, 0, new Color(0xFF0000), 0, 0, new Color(0xFF0000)); //color of ConflictSection in ConflictGraph
            gp1 = new GradientPaint(0, 0, new Color(0x68BE51), 0, 0, new Color(0x68BE51)); //color of NoConflictSection in ConflictGraph
            gp2 = new GradientPaint(0, 0, new Color(0xFFB51E), 0, 0, new Color(0xFFB51E)); //color of NotBackedUpSection in ConflictGraph

            plot.setSectionPaint(0, gp0);
            plot.setSectionPaint(1, gp1);
            plot.setSectionPaint(2, gp2);
        } else if (
                graphType.equals(
                        "BackupStatus_PIE_GRAPH"
                )
        ) {
            gp0 = new GradientPaint(0, 0, new Color(0xFF0000), 0, 0, new Color(0xFF0000)); //color of BackupFailed in BackupGraph
            gp1 = new GradientPaint(0, 0, new Color(0x68BE51), 0, 0, new Color(0x68BE51)); //color of BackupSuccess in BackupGraph

            // The indexes are swapped relative to the variable names. getBackupStatusPieDataSet
            // adds success first, so index 0 takes gp1's 0x68BE51 and the failure section at index
            // 1 takes gp0.
            plot.setSectionPaint(0, gp1);
            plot.setSectionPaint(1, gp0);


        } else if (
                graphType.equals(
                        "SWITCHPORT_PIE_GRAPH"
                )
        ) {
            // Colours indexes 0, 1 and 2 as 0x68BE51, 0xFFB51E and 0xFF0000, the same order
            // processSwitchportBarChart gives its three bar series.
            gp0 = new GradientPaint(0, 0, new Color(0x68BE51), 0, 0, new Color(0x68BE51));
            gp1 = new GradientPaint(0, 0, new Color(0xFFB51E), 0, 0, new Color(0xFFB51E));
            gp2 = new GradientPaint(0, 0, new Color(0xFF0000), 0, 0, new Color(0xFF0000));

            plot.setSectionPaint(0, gp0);
            plot.setSectionPaint(1, gp1);
            plot.setSectionPaint(2, gp2);
        } else if (
                graphType.equals(
                        "PCI_PIEGRAPH"
                )
        ) {
            // getPCIReviewPieDataSet adds reviewed, pending and not assigned, so they receive
            // 0x68BE51, 0xFF0000 and 0xFFB51E in turn.
            gp0 = new GradientPaint(0, 0, new Color(0x68BE51), 0, 0, new Color(0x68BE51));
            gp1 = new GradientPaint(0, 0, new Color(0xFF0000), 0, 0, new Color(0xFF0000));
            gp2 = new GradientPaint(0, 0, new Color(0xFFB51E), 0, 0, new Color(0xFFB51E));

            plot.setSectionPaint(0, gp0);
            plot.setSectionPaint(1, gp1);
            plot.setSectionPaint(2, gp2);
        } else if (
                graphType.equals(
                        "EOLNOTEOL_PIE_GRAPH"
                )
        ) {
            // Only two sections: getEolNotEolPieDataSet adds marked before not marked, and the
            // not-marked paint is held in gp2 while gp1 stays unassigned.
            gp0 = new GradientPaint(0, 0, new Color(0xFF0000), 0, 0, new Color(0xFF0000)); //color of MarkedEOL section
            gp2 = new GradientPaint(0, 0, new Color(0xFFB51E), 0, 0, new Color(0xFFB51E)); //color of NotMarkedEOL section

            plot.setSectionPaint(0, gp0);
            plot.setSectionPaint(1, gp2);
        }

        // The cast runs before the null check, so a PIEDATASET entry of any other type throws
        // ClassCastException. A missing entry yields null, and the default labels stay.
        DefaultPieDataset pieData = (DefaultPieDataset) params.get("PIEDATASET");

        if (pieData != null) {
            // Replaces the default section label with the raw value truncated to an int, so a
            // section value of 7.9 shows as "7". The label reads the dataset the plot passes in,
            // not pieData, so pieData only acts as a switch. The plot's dataset must be a
            // DefaultPieDataset holding Double values, or the casts fail.
            StandardPieItemLabelGenerator labelgen =
                    new StandardPieItemLabelGenerator() {
                        public String generateSectionLabel(PieDataset dataset,
                                                           Comparable key) {
                            Double doublevalue = (Double) ((DefaultPieDataset) dataset).getValue(
                                    key
                            );
                            return Integer.toString(doublevalue.intValue());
                        }
                    };

            plot.setLabelGenerator(labelgen);
        }

        // Interior gap 0.08 is the fraction of plot space left around the pie; the localized
        // no-data text is drawn instead of the pie when the plot finds nothing to draw.
        plot.setInteriorGap(0.08);
        String DataNtAvail_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Data_Not_Available");
        plot.setNoDataMessage(DataNtAvail_disp);

        // A label gap of 0.001 keeps labels tight against the pie; labels use plain Verdana 10 on
        // a white box, with link lines in 0x9C9C9C.
        plot.setLabelGap(0.001);
        plot.setLabelFont(new Font("Verdana", Font.PLAIN, 10));
        plot.setLabelBackgroundPaint(new Color(0xFFFFFF));
        plot.setLabelLinkPaint(new Color(0x9C9C9C));


    }


    /**
     * Styles a 3D category bar chart; the renderer is cast to BarRenderer3D, so a chart built with
     * a plain BarRenderer fails here. The legend is removed, and up to ten series are painted from
     * getColorMap. dataCount, the caller's count of data items, only chooses the category margin.
     */
    public void process2dHorizontalBarChart(Object chart, Map params, int dataCount)
            throws Exception {

        JFreeChart jfree = (JFreeChart) chart;
        jfree.setAntiAlias(true);
        jfree.setBorderPaint(Color.WHITE);
        jfree.setBackgroundPaint(Color.WHITE);
        jfree.setLegend(null);

        CategoryPlot ctp = jfree.getCategoryPlot();

        String DataNtAvail_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Data_Not_Available");
        ctp.setNoDataMessage(DataNtAvail_disp);
        ctp.setRangeGridlinePaint(new Color(0x9A9A9A));
        // The background gradient runs from white at point 750,1000 to 0xE5E5E5 at point 150,70,
        // in the plot's drawing coordinates.
        ctp.setBackgroundPaint(
                new GradientPaint(
                        750F,
                        1000F, new Color(0xFFFFFF), 150F, 70F, new Color(0xE5E5E5)
                )
        );
        ctp.setForegroundAlpha(0.9f);

        CategoryAxis axis = ctp.getDomainAxis();
        // Margins of 0.10 leave a tenth of the axis length empty at each end;
        // skipCategoryLabelsToFit lets the axis drop category labels that would overlap.
        axis.setLowerMargin(0.10);
        axis.setUpperMargin(0.10);
        axis.setTickLabelsVisible(true);
        axis.setTickLabelFont(new java.awt.Font("Arial", Font.BOLD, 11));
        axis.setCategoryLabelPositionOffset(10);
        axis.setSkipCategoryLabelsToFit(true);
        // The category margin comes from dataCount. More than four items gives -1, exactly one
        // gives -2 because the second line overrides the first, and any other value, including
        // zero, gives 0. For example, 6 gives -1, 3 gives 0 and 1 gives -2.
        double categoryMargin = (dataCount > 4) ? -1 : 0;
        categoryMargin = (dataCount == 1) ? -2 : categoryMargin;
        axis.setCategoryMargin(categoryMargin);

        NumberAxis rangeAxis = (NumberAxis) ctp.getRangeAxis();
        // Integer tick units keep the count axis from showing fractional steps such as 0.5.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        BarRenderer3D brender = (BarRenderer3D) ctp.getRenderer();

        // getColorMap returns a LinkedHashMap, so series 0 gets the first pair, series 1 the
        // second, and so on through series 9. Each pair becomes a GradientPaint from the key
        // colour to the value colour, and series past index 9 keep the renderer's default paint.
        LinkedHashMap colorMap = getColorMap();
        GradientPaint gp = null;
        Color color = null;
        int count = 0;
        for (Iterator itr = colorMap.keySet().iterator(); itr.hasNext(); ) {
            color = (Color) itr.next();
            gp = new GradientPaint(0, 0, color, 0, 0, (Color) colorMap.get(color));
            brender.setSeriesPaint(count++, gp);
        }
        // The outline, wall and base paints are set after the loop and apply to all bars and the
        // 3D wall regardless of series count.
        brender.setOutlinePaint(
                new Color(0x463E3F)
        ); //Color for bar border
        brender.setWallPaint(new Color(0xCBD1D5));
        brender.setBasePaint(new Color(0x679BCF));


    }


    /**
     * Styles a 2D bar chart laid out as getChangeTrendReportBarDataSet builds it: series 0,
     * authorized, is painted 0x68BE51 and series 1, unauthorized, Color.RED. The renderer must be
     * a BarRenderer, and the domain axis gets narrow margins and rotated labels with every
     * category label drawn.
     */
    public void processChangeTrendBarChart(Object chart, Map params)
            throws Exception {

        JFreeChart jfree = (JFreeChart) chart;
        jfree.setAntiAlias(true);
        jfree.setBorderPaint(new Color(0xFFFFFF));
        jfree.setBackgroundPaint(new Color(0xFFFFFF));
        jfree.setBorderPaint(Color.WHITE);
        CategoryPlot ctp = jfree.getCategoryPlot();

        String DataNtAvail_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Data_Not_Available");
        ctp.setNoDataMessage(DataNtAvail_disp);
        ctp.setRangeGridlinePaint(new Color(0x9A9A9A));
        ctp.setBackgroundPaint(
                new GradientPaint(
                        75F,
                        100F, new Color(0xFFFFFF), 15F, 7F, new Color(0xE5E5E5)
                )
        );
        ctp.setForegroundAlpha(0.9f);

        CategoryAxis axis = ctp.getDomainAxis();
        // createUpRotationLabelPositions takes radians, so 1.0 tilts labels upward by about 57
        // degrees. fixedDimension 50 reserves that much space for the axis, and with
        // skipCategoryLabelsToFit false every date label is drawn even when they crowd.
        axis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(1.0));
        axis.setFixedDimension(50);
        axis.setLabelAngle(0);
        axis.setLowerMargin(0.02);
        axis.setUpperMargin(0.02);
        axis.setTickLabelsVisible(true);
        // A category margin of 0.7 gives 70 percent of the axis length to gaps between dates; the
        // later maxBarWidth of 0.08 caps each bar at 8 percent of the available width.
        axis.setCategoryMargin(0.7);
        axis.setCategoryLabelPositionOffset(1);
        axis.setSkipCategoryLabelsToFit(false);
        axis.setLabelFont(new java.awt.Font("Arial", Font.PLAIN, 9));

        NumberAxis rangeAxis = (NumberAxis) ctp.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        Color green = new Color(0x68BE51);
        Color red = Color.RED;

        BarRenderer brender = (BarRenderer) ctp.getRenderer();
        // Series paint and outline paint match, so each bar's outline, which setDrawBarOutline
        // turns on, is the same colour as its fill.
        brender.setSeriesPaint(0, green);
        brender.setSeriesPaint(1, red);
        brender.setSeriesOutlinePaint(0, green);
        brender.setSeriesOutlinePaint(1, red);
        brender.setDrawBarOutline(true);
        brender.setMaxBarWidth(0.08);

    }

    /**
     * Adds violations, compliant and data not available in that order, giving indexes 0, 1 and 2,
     * which processCompliancePieChart paints 0xFF0000, 0x68BE51 and 0xFFB51E. All three labels,
     * the no-data one included, are localized resource strings.
     */
    public DefaultPieDataset getPolicyCompPieDataSet(long compliantCount, long nonCompliant, long dataNotAvaCount)
            throws Exception {

        DefaultPieDataset data = new DefaultPieDataset();

        data.setValue(NmsUtil.GetString("ncm.Util.GraphUtil.Violation"), nonCompliant);

        data.setValue(NmsUtil.GetString("ncm.Util.GraphUtil.Compliant"), compliantCount);

        data.setValue(NmsUtil.GetString("ncm.Util.GraphUtil.Data_Not_Available"), dataNotAvaCount);

        return data;
    }


    /**
     * Reads four fixed keys from countMap, each of which must hold a Long. A missing key gives
     * null and the doubleValue call throws NullPointerException, and another type throws
     * ClassCastException. Section labels are the English key names, added Critical, Important,
     * Moderate, Low to line up with processFirmVulnPieChart's four paints; other keys in the map
     * are ignored.
     */
    public DefaultPieDataset getFirmVulnPieDataSet(HashMap countMap)
            throws Exception {

        DefaultPieDataset data = new DefaultPieDataset();
        data.setValue("Critical", ((Long) countMap.get("Critical")).doubleValue());
        data.setValue("Important", ((Long) countMap.get("Important")).doubleValue());
        data.setValue("Moderate", ((Long) countMap.get("Moderate")).doubleValue());
        data.setValue("Low", ((Long) countMap.get("Low")).doubleValue());
        return data;
    }

    /**
     * Applies the same pie styling as processPieChart, but with three fixed section paints laid
     * out in getPolicyCompPieDataSet's order. No graph-type check is made, so the paints apply to
     * whatever dataset the chart holds.
     */
    public void processCompliancePieChart(Object chart, Map params)
            throws Exception {

        GradientPaint gp0 = new GradientPaint(0, 0, new Color(0xFF0000), 0, 0, new Color(0xFF0000));
        GradientPaint gp1 = new GradientPaint(0, 0, new Color(0x68BE51), 0, 0, new Color(0x68BE51));
        GradientPaint gp2 = new GradientPaint(0, 0, new Color(0xFFB51E), 0, 0, new Color(0xFFB51E));

        JFreeChart jfree = (JFreeChart) chart;
        jfree.setAntiAlias(true);
        jfree.setBorderPaint(new Color(0xFFFFFF));
        jfree.setBackgroundPaint(new Color(0xFFFFFF));

        PiePlot3D plot = (PiePlot3D) (((JFreeChart) chart).getPlot());
        plot.setDepthFactor(0.1);
        plot.setForegroundAlpha(0.5f);

        plot.setSectionPaint(0, gp0);
        plot.setSectionPaint(1, gp1);
        plot.setSectionPaint(2, gp2);
        plot.setOutlinePaint(null);
        plot.setStartAngle(300.0);


        // As in processPieChart, a non-null PIEDATASET entry only switches on the integer-value
        // labels, which read the plot's own dataset.
        DefaultPieDataset pieData = (DefaultPieDataset) params.get("PIEDATASET");

        if (pieData != null) {
            StandardPieItemLabelGenerator labelgen =
                    new StandardPieItemLabelGenerator() {
                        public String generateSectionLabel(PieDataset dataset,
                                                           Comparable key) {
                            // intValue truncates toward zero, so 2.99 is labelled "2".
                            Double doublevalue = (Double) ((DefaultPieDataset) dataset).getValue(
                                    key
                            );
                            return Integer.toString(doublevalue.intValue());
                        }
                    };
            plot.setLabelGenerator(labelgen);
        }

        plot.setInteriorGap(0.08);
        String DataNtAvail_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Data_Not_Available");
        plot.setNoDataMessage(DataNtAvail_disp);

        plot.setLabelGap(0.001);
        plot.setLabelFont(new Font("Verdana", Font.PLAIN, 10));
        plot.setLabelBackgroundPaint(new Color(0xFFFFFF));
        plot.setLabelLinkPaint(new Color(0x9C9C9C));

    }

    /**
     * Paints sections 0 to 3 in getFirmVulnPieDataSet's order Critical, Important, Moderate, Low;
     * a fifth section would keep a default colour. The remaining styling repeats
     * processCompliancePieChart.
     */
    public void processFirmVulnPieChart(Object chart, Map params)
            throws Exception {
        GradientPaint gp0 = new GradientPaint(0, 0, new Color(0xFF0000), 0, 0, new Color(0xFF0000));
        GradientPaint gp1 = new GradientPaint(0, 0, new Color(0xFFB500), 0, 0, new Color(0xFFB500));
        GradientPaint gp2 = new GradientPaint(0, 0, new Color(0xE8DE65), 0, 0, new Color(0xE8DE65));
        GradientPaint gp3 = new GradientPaint(0, 0, new Color(0x8F5AC6), 0, 0, new Color(0x8F5AC6));


        JFreeChart jfree = (JFreeChart) chart;
        jfree.setAntiAlias(true);
        jfree.setBorderPaint(new Color(0xFFFFFF));
        jfree.setBackgroundPaint(new Color(0xFFFFFF));

        PiePlot3D plot = (PiePlot3D) (((JFreeChart) chart).getPlot());
        plot.setDepthFactor(0.1);
        plot.setForegroundAlpha(0.5f);

        plot.setSectionPaint(0, gp0);
        plot.setSectionPaint(1, gp1);
        plot.setSectionPaint(2, gp2);
        plot.setSectionPaint(3, gp3);
        plot.setOutlinePaint(null);
        plot.setStartAngle(300.0);


        DefaultPieDataset pieData = (DefaultPieDataset) params.get("PIEDATASET");

        // Labels show each count as a whole number. A count above Integer.MAX_VALUE would show as
        // Integer.MAX_VALUE, since narrowing a double to int clamps.
        if (pieData != null) {
            StandardPieItemLabelGenerator labelgen =
                    new StandardPieItemLabelGenerator() {
                        public String generateSectionLabel(PieDataset dataset,
                                                           Comparable key) {
                            Double doublevalue = (Double) ((DefaultPieDataset) dataset).getValue(
                                    key
                            );
                            return Integer.toString(doublevalue.intValue());
                        }
                    };
            plot.setLabelGenerator(labelgen);
        }

        plot.setInteriorGap(0.08);
        String DataNtAvail_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Data_Not_Available");
        plot.setNoDataMessage(DataNtAvail_disp);

        plot.setLabelGap(0.001);
        plot.setLabelFont(new Font("Verdana", Font.PLAIN, 10));
        plot.setLabelBackgroundPaint(new Color(0xFFFFFF));
        plot.setLabelLinkPaint(new Color(0x9C9C9C));

    }

    /**
     * Builds a two-row category dataset with one column per date key, in the LinkedHashMap's
     * iteration order, so dates appear as the caller ordered them. Each value must be a HashMap
     * holding Integer counts under "Authorized" and "Unauthorized"; a null value for a date throws
     * NullPointerException. The authorized row is added first on the first date, so it is series
     * 0. An empty map gives an empty dataset, and the chart then shows its no-data message.
     */
    public DefaultCategoryDataset getChangeTrendReportBarDataSet(LinkedHashMap dataMap)
            throws Exception {

        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (
                Iterator itr = dataMap.keySet().iterator();
                itr.hasNext();
                ) {
            String date = (String) itr.next();

            HashMap changesMap = (HashMap) dataMap.get(date);

            Integer authorizedChanges = (Integer) changesMap.get("Authorized");
            Integer unAuthorizedChanges = (Integer) changesMap.get("Unauthorized");

            // Both labels are looked up again for each date; they serve as row keys, so every
            // date's values land in the same two rows.
            String authChange_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Auth_Changes");
            String unauthChange_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Unauth_changes");
            // setValue replaces any earlier value for the same row and column, so each date
            // contributes exactly one authorized and one unauthorized value.
            dataset.setValue(authorizedChanges, authChange_disp, date);
            dataset.setValue(unAuthorizedChanges, unauthChange_disp, date);
        }
        return dataset;

    }

    /**
     * Each count is its own row and its own column, keyed by the same English label, so the
     * dataset holds four series, each with one bar in its own category. Series indexes 0 to 3
     * follow the order critical, major, warning, compliant, which processComplianceBarChart
     * colours.
     */
    public DefaultCategoryDataset getDeviceCompBarDataSet(int critical, int major, int warning, int compliant)
            throws Exception {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        dataset.addValue(critical, "Violations - Critical", "Violations - Critical");
        dataset.addValue(major, "Violations - Major", "Violations - Major");
        dataset.addValue(warning, "Violations - Warning", "Violations - Warning");
        dataset.addValue(compliant, "Compliant", "Compliant");
        return dataset;
    }

    /**
     * Styles a flat bar chart whose four series come from getDeviceCompBarDataSet; the renderer
     * must be a BarRenderer. With the legend removed and tick labels hidden, neither the legend
     * nor the axis names the bars, so only the series colours tell them apart.
     */
    public void processComplianceBarChart(Object chart, Map params)
            throws Exception {

        JFreeChart jfree = (JFreeChart) chart;
        jfree.setAntiAlias(true);
        jfree.setBorderPaint(new Color(0xFFFFFF));
        jfree.setBackgroundPaint(new Color(0xFFFFFF));

        CategoryPlot ctp = jfree.getCategoryPlot();
        jfree.setLegend(null);
        String NoDataFound_disp = NmsUtil.GetString("ncm.Util.GraphUtil.No_Data_Found");
        ctp.setNoDataMessage(NoDataFound_disp);
        ctp.setForegroundAlpha(0.75F);

        ctp.setBackgroundPaint(new Color(0xFFFFFF));

        CategoryAxis axis = ctp.getDomainAxis();
        axis.setLowerMargin(0.10);
        axis.setUpperMargin(0.07);
        // The lower margin of 0.10, upper margin of 0.07 and category margin of 0.10 are all
        // fractions of the axis length.
        axis.setCategoryMargin(0.10);
        axis.setSkipCategoryLabelsToFit(false);
        axis.setTickLabelsVisible(false);
        axis.setLabelFont(new java.awt.Font("Arial", Font.PLAIN, 9));

        NumberAxis rangeAxis = (NumberAxis) ctp.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        BarRenderer brender = (BarRenderer) ctp.getRenderer();

        // Paints for series 0 to 3, in the order critical, major, warning, compliant; each has
        // identical end colours, so it fills flat.
        GradientPaint gp0 = new GradientPaint(0, 0, new Color(0xC10405), 0, 0, new Color(0xC10405));
        GradientPaint gp1 = new GradientPaint(0, 0, new Color(0xF97302), 0, 0, new Color(0xF97302));
        GradientPaint gp2 = new GradientPaint(0, 0, new Color(0xFFE600), 0, 0, new Color(0xFFE600));
        GradientPaint gp3 = new GradientPaint(0, 0, new Color(0x509902), 0, 0, new Color(0x509902));


        brender.setSeriesPaint(0, gp0);
        brender.setSeriesPaint(1, gp1);
        brender.setSeriesPaint(2, gp2);
        brender.setSeriesPaint(3, gp3);
        brender.setDrawBarOutline(true);
        brender.setMaxBarWidth(0.08);
        brender.setOutlinePaint(
                new Color(0x463E3F)
        ); //Color for bar border

    }


    /**
     * Uses the same axis and renderer setup as processComplianceBarChart, but for three series
     * painted 0x68BE51, 0xFFB51E and 0xFF0000. This is the order the SWITCHPORT_PIE_GRAPH branch
     * of processPieChart uses for pie sections, and here the legend is left in place.
     */
    public void processSwitchportBarChart(Object chart, Map params)
            throws Exception {

        JFreeChart jfree = (JFreeChart) chart;
        jfree.setAntiAlias(true);
        jfree.setBorderPaint(new Color(0xFFFFFF));
        jfree.setBackgroundPaint(new Color(0xFFFFFF));

        CategoryPlot ctp = jfree.getCategoryPlot();
        String NoDataFound_disp = NmsUtil.GetString("ncm.Util.GraphUtil.No_Data_Found");
        ctp.setNoDataMessage(NoDataFound_disp);
        ctp.setForegroundAlpha(0.75F);
        ctp.setBackgroundPaint(new Color(0xFFFFFF));

        CategoryAxis axis = ctp.getDomainAxis();
        axis.setLowerMargin(0.10);
        axis.setUpperMargin(0.07);
        axis.setCategoryMargin(0.10);
        axis.setSkipCategoryLabelsToFit(false);
        axis.setTickLabelsVisible(false);
        axis.setLabelFont(new java.awt.Font("Arial", Font.PLAIN, 9));

        NumberAxis rangeAxis = (NumberAxis) ctp.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        BarRenderer brender = (BarRenderer) ctp.getRenderer();

        GradientPaint gp0 = new GradientPaint(0, 0, new Color(0x68BE51), 0, 0, new Color(0x68BE51));
        GradientPaint gp1 = new GradientPaint(0, 0, new Color(0xFFB51E), 0, 0, new Color(0xFFB51E));
        GradientPaint gp2 = new GradientPaint(0, 0, new Color(0xFF0000), 0, 0, new Color(0xFF0000));
        brender.setSeriesPaint(0, gp0);
        brender.setSeriesPaint(1, gp1);
        brender.setSeriesPaint(2, gp2);
        brender.setDrawBarOutline(true);
        brender.setMaxBarWidth(0.08);
        brender.setOutlinePaint(
                new Color(0x463E3F)
        ); //Color for bar border
    }


    /**
     * Returns a new ten-entry map on each call, pairing a gradient start colour (key) with an end
     * colour (value). LinkedHashMap keeps insertion order, which process2dHorizontalBarChart
     * relies on to give series 0 the first pair. Color keys compare by RGB value, so repeating a
     * key colour would overwrite that pair and shorten the palette.
     */
    public LinkedHashMap getColorMap()
            throws Exception {
        LinkedHashMap map = new LinkedHashMap();

        map.put(new Color(0xA9C43B), new Color(0x5B9022));
        map.put(new Color(0x786C9C), new Color(0x726192));
        map.put(new Color(0xAC3C3F), new Color(0x7E2F32));
        map.put(new Color(0xB1C9D9), new Color(0x97B7CC));
        map.put(new Color(0xDEC459), new Color(0xCDA845));
        map.put(new Color(0x53ADAD), new Color(0x3E8B8B));
        map.put(new Color(0xD7A8A8), new Color(0xC88787));
        map.put(new Color(0x9B9305), new Color(0x9D9618));
        map.put(new Color(0xE79664), new Color(0xBE7549));
        map.put(new Color(0xB7BB3F), new Color(0x959920));

        return map;
    }

    /**
     * countMap must hold Long values under FAILURE, SUCCESS and NOTSTARTED, or the unboxing
     * throws. Failure is added first, then success, then not backed up, matching
     * processBackupPieChart's paints 0xFF0000, 0x68BE51 and 0xFFB51E at indexes 0, 1 and 2. This
     * order differs from getBackupStatusPieDataSet, which puts success first, so each builder must
     * be paired with its own processor.
     */
    public DefaultPieDataset getBackupPieDataSet(HashMap countMap)
            throws Exception {

        DefaultPieDataset data = new DefaultPieDataset();
        data.setValue(NmsUtil.GetString("jsp.commonstr.Failure"), ((Long) countMap.get("FAILURE")).doubleValue());
        data.setValue(NmsUtil.GetString("jsp.commonstr.Success"), ((Long) countMap.get("SUCCESS")).doubleValue());
        data.setValue(NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up"), ((Long) countMap.get("NOTSTARTED")).doubleValue());
        return data;
    }

    /**
     * Styles the three sections of getBackupPieDataSet; every setting, including the conditional
     * integer labels, matches processCompliancePieChart.
     */
    public void processBackupPieChart(Object chart, Map params)
            throws Exception {

        GradientPaint gp0 = new GradientPaint(0, 0, new Color(0xFF0000), 0, 0, new Color(0xFF0000));
        GradientPaint gp1 = new GradientPaint(0, 0, new Color(0x68BE51), 0, 0, new Color(0x68BE51));
        GradientPaint gp2 = new GradientPaint(0, 0, new Color(0xFFB51E), 0, 0, new Color(0xFFB51E));

        JFreeChart jfree = (JFreeChart) chart;
        jfree.setAntiAlias(true);
        jfree.setBorderPaint(new Color(0xFFFFFF));
        jfree.setBackgroundPaint(new Color(0xFFFFFF));

        PiePlot3D plot = (PiePlot3D) (((JFreeChart) chart).getPlot());
        plot.setDepthFactor(0.1);
        plot.setForegroundAlpha(0.5f);

        plot.setSectionPaint(0, gp0);
        plot.setSectionPaint(1, gp1);
        plot.setSectionPaint(2, gp2);
        plot.setOutlinePaint(null);
        plot.setStartAngle(300.0);


        DefaultPieDataset pieData = (DefaultPieDataset) params.get("PIEDATASET");

        // Without a PIEDATASET entry in params, the plot keeps JFreeChart's default section
        // labels.
        if (pieData != null) {
            StandardPieItemLabelGenerator labelgen =
                    new StandardPieItemLabelGenerator() {
                        public String generateSectionLabel(PieDataset dataset,
                                                           Comparable key) {
                            Double doublevalue = (Double) ((DefaultPieDataset) dataset).getValue(
                                    key
                            );
                            return Integer.toString(doublevalue.intValue());
                        }
                    };

            plot.setLabelGenerator(labelgen);
        }

        // Uses the same no-data resource key as the other pie processors, so all pie charts show
        // the same empty-data text.
        plot.setInteriorGap(0.08);
        String DataNtAvail_disp = NmsUtil.GetString("ncm.Util.GraphUtil.Data_Not_Available");
        plot.setNoDataMessage(DataNtAvail_disp);

        plot.setLabelGap(0.001);
        plot.setLabelFont(new Font("Verdana", Font.PLAIN, 10));
        plot.setLabelBackgroundPaint(new Color(0xFFFFFF));
        plot.setLabelLinkPaint(new Color(0x9C9C9C));

    }
}
