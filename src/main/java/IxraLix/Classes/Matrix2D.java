/*
 * Holds a two-dimensional grid of MatrixEntry cells whose axes come from two Dimension objects,
 * fills it with hits from a query collection, computes per-cell values plus row, column and grand
 * summaries, and renders everything as an Object table for display. The calls depend on each other
 * in order: populateMatrix places hits, calculateValues fills cell values and builds the
 * CubeSummaryCollection, and getAsTableContentDatasource then reads both to produce the table. The
 * percentile and overwrite methods work on that finished table, reading sums back out of its
 * summary cells and rewriting entry values or cells in place. Selection methods flag entries so
 * that getSelectedHits can collect their hits.
 */
package IxraLix.Classes;

import IxraLix.GUI.MDIMain;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Storage is row-major: the outer list holds one row per y index and each inner list holds one
 * entry per x index, so a cell at (x, y) lives at super.get(y).get(x).
 */
public class Matrix2D extends ArrayList<ArrayList<MatrixEntry>>{

    /**
     * Modes passed to MatrixEntry.calculateCellValue and to the summary collection; when summaries
     * are written into the table, COUNT and the normalized and percentile modes all show the sum,
     * while AVG, SUM and VAR show their matching statistic.
     */
    public static enum STATISTICAL_CALCULATION {COUNT,ROW_NORMALIZED,COL_NORMALIZED,ROW_PERCENTILES_rising,ROW_PERCENTILES_falling,COL_PERCENTILES_rising,COL_PERCENTILES_falling,AVG,SUM,VAR}

    public static enum PERCENTILES {NONE,ROW,COLUMN,BOTH}

    /**
     * Smallest and largest value among cells that hold hits; calculateValues resets both to NaN,
     * and they stay NaN if every cell is empty.
     */
    private double m_MinValue = 0;
    private double m_MaxValue = 0;
    /**
     * Text shown in table cells that hold no hits.
     */
    private String m_EmptyCellValue = "";

    private Dimension m_DimX = null;
    private Dimension m_DimY = null;
    /**
     * Created anew by each calculateValues call and null before it, so the table-building and
     * summary methods need calculateValues to have run first.
     */
    private CubeSummaryCollection m_Summaries = null;

    /**
     * Positions in each hit's statistics list, used when the matching dimension is of type
     * Statistic; they stay -1 until the public populateMatrix stores them.
     */
    private int m_StatIndexDimX = -1;
    private int m_StatIndexDimY = -1;

    /**
     * Column count (x) and row count (y); besides sizing the grid, they fix where the summary
     * column and summary row sit in the table.
     */
    private int m_CapacityX = -1;
    private int m_CapacityY = -1;
    /**
     * Counts every hit seen by populateMatrix, including any that addHit leaves out for falling
     * outside the grid, and is handed to calculateFinalSummaries.
     */
    private int m_TotalNoOFHits = 0;

    /**
     * Labels for the summary and missing rows and columns; the suffix is appended to column
     * summaries and to grand totals.
     */
    private String m_SummariesText = "";
    private String m_MissingText = "";
    private String m_SummaryValueSuffix = "";

    private DecimalFormat m_ExpFormatter = null;

    //constructor
    public Matrix2D(int capacityX, int capacityY, String emptyCellValue,String summariesText,String missingText,String summaryValueSuffix)
    {
        m_EmptyCellValue = emptyCellValue;
        m_CapacityX = capacityX;
        m_CapacityY = capacityY;
        m_SummariesText = summariesText;
        m_MissingText = missingText;
        m_SummaryValueSuffix = summaryValueSuffix;

        // The grid is filled with empty entries up front, so every cell exists before any hit is
        // added.
        initMatrixEntries(capacityX,capacityY);

        // The symbols start from the default locale, but the decimal separator and exponent marker
        // are fixed to '.' and "e"; the pattern itself comes from the user preferences.
        DecimalFormatSymbols symb = new DecimalFormatSymbols();
        symb.setDecimalSeparator('.');
        symb.setExponentSeparator("e");
        m_ExpFormatter = new DecimalFormat(MDIMain.getMDIMain().getPreferences().getExponentailStatisticsFormat(), symb);
    }

    public int getCapacityX(){
        return this.m_CapacityX;
    }
    public int getCapacityY(){
        return this.m_CapacityY;
    }

    //METHODS
    private void initMatrixEntries(int capacityX, int capacityY){
        // Builds capacityY rows of capacityX new entries each; with capacityY of zero the list
        // stays empty whatever capacityX is.
        for(int i=0;i<capacityY;i++)
        {
            ArrayList<MatrixEntry> arr = new ArrayList<MatrixEntry>();
            super.add(arr);
            for(int j=0;j<capacityX;j++)
            {
                MatrixEntry me = new MatrixEntry();
                super.get(i).add(me);
            }
        }
    }

    public Dimension getDimX() {
        return m_DimX;
    }
    public Dimension getDimY() {
        return m_DimY;
    }
    public void setDimX(Dimension value){
        m_DimX = value;
    }
    public void setDimY(Dimension value){
        m_DimY = value;
    }

    public double getMinValue()
    {
        return this.m_MinValue;
    }
    public double getMaxValue()
    {
        return this.m_MaxValue;
    }

    public int getStatIndexDimX(){
        return this.m_StatIndexDimX;
    }
    public int getStatIndexDimY(){
        return this.m_StatIndexDimY;
    }

    /**
     * Walks the rows and stops at the first one whose entry in column x is selected; returns false
     * when the grid has no rows.
     */
    public boolean getColumnHasSelection(int x){
        boolean res = false;

        Iterator<ArrayList<MatrixEntry>> itX = this.iterator();
        while(itX.hasNext())
        {
            ArrayList<MatrixEntry> row = itX.next();
            if (row.get(x).getIsSelected()){
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * x must be a valid column in every row, since each row's entry at x is set, empty or not.
     */
    public void selectColumn(int x,boolean select){
        Iterator<ArrayList<MatrixEntry>> itX = this.iterator();
        while(itX.hasNext())
        {
            ArrayList<MatrixEntry> row = itX.next();
            row.get(x).setIsSelected(select);
        }
    }

     /**
      * Sets or clears the flag on every entry in row y, including entries with no hits.
      */
     public void SelectRow(int y,boolean select){
        Iterator<MatrixEntry> itY = super.get(y).iterator();
        while (itY.hasNext()){
            MatrixEntry me = itY.next();
            me.setIsSelected(select);
        }
    }

    /**
     * Only cells holding at least one hit are touched, and a value equal to the threshold counts
     * as above it. With value 5 and selectAboveThreshold true, a cell at 5 is selected and a cell
     * at 4.9 is cleared; passing false inverts both.
     */
    public void selectForThreshold(double value,boolean selectAboveThreshold){

        Iterator<ArrayList<MatrixEntry>> itX = this.iterator();
        while(itX.hasNext())
        {
            ArrayList<MatrixEntry> arr = itX.next();
            Iterator<MatrixEntry> itY = arr.iterator();
            while(itY.hasNext())
            {
                MatrixEntry me = itY.next();

                if (me.getHits().size()>0)
                {
                    if (me.getValue()>=value)
                    {
                        me.setIsSelected(selectAboveThreshold);

                    }
                    else
                    {
                        me.setIsSelected(!selectAboveThreshold);
                    }
                }
            }
        }
    }


    public void selectAll(boolean select)
    {
        //set isselected for all matrixentries
        Iterator<ArrayList<MatrixEntry>> itX = this.iterator();
        while(itX.hasNext())
        {
            ArrayList<MatrixEntry> arr = itX.next();
            Iterator<MatrixEntry> itY = arr.iterator();
            while(itY.hasNext())
            {
                MatrixEntry me = itY.next();
                me.setIsSelected(select);
            }
        }        
    }

    /**
     * For each row, selects the first entry with hits scanning from the left (left true) or from
     * the right (left false); other entries keep their current flag, and rows without hits are
     * skipped.
     */
    public void selectLeftCells(boolean left)
    {
        Iterator<ArrayList<MatrixEntry>> itX = this.iterator();
        while(itX.hasNext())
        {
            ArrayList<MatrixEntry> arr = itX.next();
            if (left){
                for(int i=0;i<arr.size();i++){
                    MatrixEntry me = arr.get(i);
                    if (me.getHits().size()!=0)
                    {
                        me.setIsSelected(true);
                        break;
                    }
                }    
            }
            else
            {
                for(int i=arr.size()-1;i>=0;i--){
                    MatrixEntry me = arr.get(i);
                    if (me.getHits().size()!=0){
                        me.setIsSelected(true);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Zeroes every cell value while keeping hits and selection flags.
     */
    public void resetValues()
    {
        Iterator<ArrayList<MatrixEntry>> itX = this.iterator();
        while(itX.hasNext())
        {
            ArrayList<MatrixEntry> arr = itX.next();
            Iterator<MatrixEntry> itY = arr.iterator();
            while(itY.hasNext())
            {
                MatrixEntry me = itY.next();
                me.setValue(0);
            }
        }
    }

    /**
     * y is compared with the row count and x with the width of row 0, which matches every row's
     * width as built by initMatrixEntries.
     */
    public boolean isOutOfBounds(int x, int y){
        boolean res = false;

        if (y>=this.size()){
            res = true;
         }
        else if (x>=this.get(0).size()){
            res = true;
        }
        
        return res;
    }

    /**
     * x picks the column and y the row, the reverse of the storage order.
     */
    public MatrixEntry get(int x, int y){
        return super.get(y).get(x);
    }

    public void set(int x, int y, MatrixEntry val){
        super.get(y).set(x, val);
    }

    /**
     * Collects the hits of every selected entry, row by row and left to right; null entries, which
     * set can put in, are skipped.
     */
    public HitCollection getSelectedHits(){
        HitCollection hits = new HitCollection();

        Iterator<ArrayList<MatrixEntry>> itX = this.iterator();
        while(itX.hasNext())
        {
            ArrayList<MatrixEntry> arr = itX.next();
            Iterator<MatrixEntry> itY = arr.iterator();
            while(itY.hasNext())
            {
                MatrixEntry me = itY.next();
                if (me!=null)
                {
                    if (me.getIsSelected())
                    {
                        Iterator<Hit> itH = me.getHits().iterator();
                        while(itH.hasNext())
                        {
                            Hit hit = itH.next();
                            hits.add(hit);
                        }
                    }
                }
            }
        }

        
        return hits;
    }

    /**
     * The indices are stored before filling because addHit reads them for any Statistic dimension.
     */
    public void populateMatrix(int statIndexDimX, int statIndexDimY, QuerySequenceCollection querySequences){
        this.m_StatIndexDimX = statIndexDimX;
        this.m_StatIndexDimY = statIndexDimY;

        this.populateMatrix(querySequences);
    }

    /**
     * Each query's position in iteration order is passed as queryNo, so with a Queries dimension
     * the first query's hits go to index 0, the next query's to 1, and so on. Nothing is cleared
     * here; reinitializeForTaxEntryChange clears and rebuilds the entries before calling it.
     */
    private void populateMatrix(QuerySequenceCollection querySequences){

        int counter = 0;
        m_TotalNoOFHits = 0;
        Iterator<QuerySequence> qit = querySequences.iterator();
        while(qit.hasNext())
        {
            QuerySequence qs = qit.next();
            Iterator<Hit> itH = qs.getHits().iterator();
            while(itH.hasNext())
            {
                Hit hit = itH.next();
                this.addHit(hit,counter,querySequences);
                m_TotalNoOFHits++;
            }
            counter++;
        }
    }

    /**
     * Maps the hit to an x and a y index by each dimension's type: Statistic bins the chosen
     * statistic into an interval, Queries uses the query position, Taxonomy looks up the
     * sequence's tax ID among the visible LCA tax paths, and Sequences uses the sequence index. An
     * index stays -1 when no case matches.
     */
    private void addHit(Hit hit, int queryNo, QuerySequenceCollection queries)
    {
        int indexDimX = -1;
        int indexDimY = -1;

        //calc x pos
        switch (m_DimX.getType())
        {
            case Statistic:
                HitStatistic hitStat = hit.getStatistics().get(m_StatIndexDimX);
                indexDimX = m_DimX.getStatIntervalUtil().getIntervalIndex(hitStat);
                break;
            case Queries:
                indexDimX = queryNo;
                break;
            case Taxonomy:
                //return all taxpaths with taxnodes represented by current set of queries, lca for each query sequence
                int taxID = hit.getSequence().getTaxID();
                // The order of the visible tax paths defines the axis positions;
                // getAsTableContentDatasource builds its Taxonomy row headers from the same list.
                TaxPaths taxPaths = queries.getRepresentedTaxNodes().getLCATaxNodes().getVisibleTaxPaths();
                indexDimX = taxPaths.getIndexForTaxID(taxID);
                break;
            case Sequences:
                indexDimX = hit.getSequence().getIndex();
                break;
        }

        //calc y pos
        switch (m_DimY.getType())
        {
            case Statistic:
                HitStatistic hitStat = hit.getStatistics().get(m_StatIndexDimY);
                indexDimY = m_DimY.getStatIntervalUtil().getIntervalIndex(hitStat);
                break;
            case Queries:
                indexDimY = queryNo;
                break;
            case Taxonomy:
                //return all taxpaths with taxnodes represented by current set of queries, lca for each query sequence
                int taxID = hit.getSequence().getTaxID();
                TaxPaths taxPaths = queries.getRepresentedTaxNodes().getLCATaxNodes().getVisibleTaxPaths();
                indexDimY = taxPaths.getIndexForTaxID(taxID);
                break;
            case Sequences:
                indexDimY = hit.getSequence().getIndex();
                break;
        }

        // Any index below zero or past the grid, such as -1 from an unmatched lookup, leaves the
        // hit out of every cell without an error.
        if (indexDimY>=0 && indexDimY<this.size()){
            ArrayList<MatrixEntry> row = this.get(indexDimY);
            if (indexDimX>=0 && indexDimX<row.size())
            {
                MatrixEntry entry = row.get(indexDimX);
                entry.getHits().add(hit);
            }
        }
    }

    /**
     * Visits cells in row-major order: computes each cell's value, widens the min/max range when
     * the cell has hits, and feeds the cell to the row and column summaries; the final pass then
     * turns those running figures into summaries using the total hit count. The summary collection
     * is sized rows first, then columns.
     */
    public void calculateValues(STATISTICAL_CALCULATION mode,int statisticsIndex)
    {
        this.m_Summaries = new CubeSummaryCollection(getCapacityY(),getCapacityX());

        Iterator<ArrayList<MatrixEntry>> itX = this.iterator();
        int row = 0;
        int col = 0;

        // NaN marks that no value has been seen yet, which upDateMinAndMax uses to seed both
        // bounds from the first non-empty cell.
        m_MaxValue = Double.NaN;
        m_MinValue = Double.NaN;

        while(itX.hasNext())
        {
            ArrayList<MatrixEntry> arr = itX.next();
            Iterator<MatrixEntry> itY = arr.iterator();
            col = 0;
            while(itY.hasNext())
            {
                MatrixEntry me = itY.next();
                                                                
                me.calculateCellValue(mode,statisticsIndex);

                if (me.getHits().size() != 0)
                {
                    upDateMinAndMax(me.getValue());
                }                
                
                // Empty cells are passed too; what they contribute is left to the summary
                // collection.
                m_Summaries.updateRowandColSummaries(row,col,me,mode);                
                col++;
            }
            row++;
        }


        m_Summaries.calculateFinalSummaries(m_TotalNoOFHits,mode,this);
    }

    /**
     * Example: with values 3, 7 and 1 in turn, the first call sets both bounds to 3, then the max
     * becomes 7 and the min becomes 1.
     */
    private void upDateMinAndMax(double thisValue){
        if (Double.isNaN(m_MaxValue)){
            m_MaxValue = thisValue;
        }
        if (Double.isNaN(m_MinValue)){
            m_MinValue = thisValue;
        }

        if (thisValue>m_MaxValue){
            m_MaxValue = thisValue;
        }
        if (thisValue<m_MinValue)
        {
            m_MinValue = thisValue;
        }
    }

    /**
     * Builds a table of capacityY + 2 rows by capacityX + 3 columns: column 0 holds row headers,
     * columns 1 to capacityX hold cells, and the last two columns hold summaries and missing
     * values; the last two rows hold column summaries and missing values. With 3 columns and 2
     * rows the table is 4 by 6, with summaries in column 4 and row 2 and missing values in column
     * 5 and row 3.
     */
    public Object[][] getAsTableContentDatasource(QuerySequenceCollection querySequences,STATISTICAL_CALCULATION calculationMode,int statisticsIndex, TaxPaths.PathDisplay taxPathDisplay)
    {
        int counter = 0;
        int thisCol = 0;

        //get row headers
        ArrayList<String> rowheaders = null;
        // For Queries and Sequences no header list is built; getRowHeaderText reads names from
        // querySequences directly instead.
        switch (m_DimY.getType())
        {
            case Statistic:
                rowheaders = m_DimY.getStatIntervalUtil().getAsTableHeaderDatasource(null);
                break;
            case Queries:
                rowheaders = null;
                break;
            case Taxonomy:
                TaxPaths visibleTaxPaths = querySequences.getRepresentedTaxNodes().getLCATaxNodes().getVisibleTaxPaths();
                rowheaders = visibleTaxPaths.getPathsAsStrings(taxPathDisplay);
                break;
        }

        int rows = this.getCapacityY();
        int cols = this.getCapacityX();
        int decimalPlaces = MDIMain.getMDIMain().getPreferences().getLinearStatisticsDecimalPlaces();

        

        cols = cols + 3;
        rows = rows + 2;
        Object[][] tableData = new Object[rows][cols];

        Iterator<ArrayList<MatrixEntry>> matrixX = this.iterator();
        while(matrixX.hasNext())
        {
            // Each grid row gets a new array of the full table width, which replaces the
            // preallocated row at the same index.
            Object[] thisRow = new Object[cols];
            String rowheaderText = this.getRowHeaderText(rowheaders,querySequences,counter);

            thisRow[0] = rowheaderText;

            ArrayList<MatrixEntry> arr = matrixX.next();
            Iterator<MatrixEntry> matrixY = arr.iterator();

            thisCol = 0;
            while (matrixY.hasNext())
            {
                thisCol++;
                MatrixEntry me = matrixY.next();
                // Empty cells keep m_EmptyCellValue; only cells with hits get a number.
                thisRow[thisCol] = this.m_EmptyCellValue;

                if (me.getHits().size() != 0){
                    double thisValue = me.getValue();

                    // The display format follows the type of the chosen statistic on the cell's
                    // first hit: Linear values are rounded to the preferred decimal places, and
                    // any other type goes through the scientific formatter.
                    HitStatistic.Type type = me.getHits().get(0).getStatistics().get(statisticsIndex).getType();

                    if (type == HitStatistic.Type.Linear){
                        thisValue = GlobalUtils.Round(thisValue, decimalPlaces);
                        thisRow[thisCol] = String.valueOf(thisValue);
                    }
                    else{
                        thisRow[thisCol] = this.writeAsScientificNumber(thisValue);
                    }

                    
                }
            }

            thisCol++;
            tableData[counter] = thisRow;
            counter++;
        }
        
        //here we have to add col summary and grand total at the bottom
        m_Summaries.calculateMissingPercentages(m_CapacityX,m_CapacityY);

        //inserting here
        insertRowSummaries(tableData,calculationMode,decimalPlaces);

        // Between them, the three inserters fill the last two columns of the data rows, the last
        // two rows, and the four corner cells where those meet.
        insertColumnSummaries(tableData,calculationMode,decimalPlaces);

        insertGrandTotal(tableData,calculationMode,decimalPlaces);
        
        return tableData;
    }

    /**
     * Uses the formatter built in the constructor, so the decimal mark is '.' and exponents use
     * "e" whatever the default locale.
     */
    public String writeAsScientificNumber(double f)
    {
        return this.m_ExpFormatter.format(f);
    }

    /**
     * Writes each row's summary into column capacityX + 1 and its missing percentage into
     * capacityX + 2, both without the summary suffix; rows are filled in the order the collection
     * returns them, starting at row 0.
     */
    private void insertRowSummaries(Object[][] tableData, STATISTICAL_CALCULATION mode, int decimalPlaces)
    {
        Iterator<CubeSummaryItem> it = m_Summaries.getRowSummaries().iterator();
        int counter = 0;
        int colSummaryIndex = this.getCapacityX()+1;
        while(it.hasNext())
        {
            CubeSummaryItem item = it.next();
            
            double sumValue = 0.0;
            switch(mode)
            {
                case COUNT:
                case ROW_NORMALIZED: 
                case COL_NORMALIZED:
                case ROW_PERCENTILES_rising:
                case ROW_PERCENTILES_falling:
                case COL_PERCENTILES_rising:
                case COL_PERCENTILES_falling:
                    sumValue = item.getSum();
                    break;
                case SUM:
                    sumValue = item.getSum();
                    break;
                case AVG:
                    sumValue = item.getAvg();
                    break;
                case VAR:
                    sumValue = item.getVar();
                    break;
            }
            
            // Because no suffix is added here, getRowSummary parses this text straight back as a
            // number for the row percentile pass.
            tableData[counter][colSummaryIndex] = this.formatSummaryText(sumValue,false,decimalPlaces);
            tableData[counter][colSummaryIndex+1] = this.formatMissingText(item.getMissingPercentage(),false,decimalPlaces);

            counter++;
        }
    }

    /**
     * Labels the two bottom rows in column 0, then writes each column's summary and missing
     * percentage into columns 1 onward, with the summary suffix appended.
     */
    private void insertColumnSummaries(Object[][] tableData, STATISTICAL_CALCULATION mode,int decimalPlaces)
    {
        Iterator<CubeSummaryItem> it = m_Summaries.getColumnSummaries().iterator();
        int counter = 1;
        int rowSummaryIndex = this.getCapacityY();
        tableData[rowSummaryIndex][0] = this.m_SummariesText;
        tableData[rowSummaryIndex+1][0] = this.m_MissingText;
        while(it.hasNext())
        {
            CubeSummaryItem item = it.next();
            double sumValue = 0.0;
            switch(mode)
            {
                case COUNT:
                case ROW_NORMALIZED:
                case COL_NORMALIZED:
                case ROW_PERCENTILES_rising:
                case ROW_PERCENTILES_falling:
                case COL_PERCENTILES_rising:
                case COL_PERCENTILES_falling:
                    sumValue = item.getSum();
                    break;
                case SUM:
                    sumValue = item.getSum();
                    break;
                case AVG:
                    sumValue = item.getAvg();
                    break;
                case VAR:
                    sumValue = item.getVar();
                    break;
            }

            tableData[rowSummaryIndex][counter] = this.formatSummaryText(sumValue,true,decimalPlaces);
            tableData[rowSummaryIndex+1][counter] = this.formatMissingText(item.getMissingPercentage(),true,decimalPlaces);

            counter++;
        }
    }

    /**
     * The corner where the summary row meets the summary column gets the grand total, and the
     * corner where the missing row meets the missing column gets the overall missing percentage,
     * both rounded and suffixed; the other two corner cells are blanked.
     */
    private void insertGrandTotal(Object[][] tableData, STATISTICAL_CALCULATION mode, int decimalPlaces)
    {
        int rowSummaryIndex = this.getCapacityY();
        int colSummaryIndex = this.getCapacityX()+1;
        double sumValue = 0.0;
        switch(mode)
        {
            case COUNT:
            case ROW_NORMALIZED:
            case COL_NORMALIZED:
            case ROW_PERCENTILES_rising:
            case ROW_PERCENTILES_falling:
            case COL_PERCENTILES_rising:
            case COL_PERCENTILES_falling:
                sumValue = m_Summaries.getGrandTotal().getSum();
                break;
            case SUM:
                sumValue = m_Summaries.getGrandTotal().getSum();
                break;
            case AVG:
                sumValue = m_Summaries.getGrandTotal().getAvg();
                break;
            case VAR:
                sumValue = m_Summaries.getGrandTotal().getVar();
                break;
        }
        sumValue = GlobalUtils.Round(sumValue,decimalPlaces);
        tableData[rowSummaryIndex][colSummaryIndex] = String.valueOf(sumValue) + this.m_SummaryValueSuffix;
        double d = m_Summaries.getGrandTotal().getMissingPercentage();
        d = GlobalUtils.Round(d,decimalPlaces);
        tableData[rowSummaryIndex+1][colSummaryIndex+1] = String.valueOf(d) + this.m_SummaryValueSuffix;
        tableData[rowSummaryIndex][colSummaryIndex+1] = "";
        tableData[rowSummaryIndex+1][colSummaryIndex] = "";
    }

    /**
     * NaN shows as "-" plus the suffix; any other value is rounded to decimalPlaces and followed
     * by the suffix.
     */
    private String formatSummaryText(double val, boolean includeSummarySuffix,int decimalPlaces)
    {
        String s = "";
        String suffix = "";
        if (includeSummarySuffix){
            suffix = this.m_SummaryValueSuffix;
        }
        if (Double.isNaN(val)){
            s = "-" + suffix;
        }
        else
        {
            val = GlobalUtils.Round(val,decimalPlaces);
            s = String.valueOf(val) + suffix;
        }
        return s;
    }

    /**
     * The missing figure is rounded the same way and joined to the suffix by string concatenation
     * of the double.
     */
    private String formatMissingText(double d,boolean includeSummarySuffix,int decimalPlaces)
    {
        String suffix = "";
        if (includeSummarySuffix){
            suffix = this.m_SummaryValueSuffix;
        }
        return GlobalUtils.Round(d,decimalPlaces) + suffix;
    }

    /**
     * rowNo is the table row index: Statistic and Taxonomy read the prepared header list, Queries
     * uses the query name at that position, and Sequences uses the header of the sequence with
     * that index.
     */
    private String getRowHeaderText(ArrayList<String> rowheaders, QuerySequenceCollection querySequences,int rowNo)
    {
        String text = "";
        switch (m_DimY.getType())
        {
            case Statistic:
                text = rowheaders.get(rowNo);
                break;
            case Queries:
                text = querySequences.get(rowNo).getName();
                break;
            case Taxonomy:
                text = rowheaders.get(rowNo);
                break;
            case Sequences:
                text = querySequences.getSequences().getByIndex(rowNo).getHeader();
                break;
        }
        return text;
    }

    /**
     * Produces one header per table column: for Queries and Sequences an empty string over the
     * row-header column, then one name per data column, then the summary and missing labels for
     * the last two columns. For Statistic the interval helper builds the list and is given the Y
     * dimension's name.
     */
    public ArrayList<String> getDimXTableHeadersDataSource(QuerySequenceCollection querySequences){

        ArrayList<String> tableHeaders = new ArrayList<String>();
        switch (m_DimX.getType())
        {
            case Statistic:
                tableHeaders = m_DimX.getStatIntervalUtil().getAsTableHeaderDatasource(m_DimY.getDimensionName());
                break;
            case Queries:
                Iterator<QuerySequence> it = querySequences.iterator();
                //add dummy string
                tableHeaders.add("");
                while(it.hasNext())
                {
                    tableHeaders.add(it.next().getName());
                }
                break;
            case Sequences:
                tableHeaders.add("");
                for(int i=0;i<querySequences.getSequences().size();i++)
                {
                    tableHeaders.add(querySequences.getSequences().getByIndex(i).getHeader());
                }
                break;
        }
        
        tableHeaders.add(this.m_SummariesText);
        tableHeaders.add(this.m_MissingText);

        return tableHeaders;
    }


    /**
     * Keeps the current column count, also when all tax entries are hidden (no rows). Resizes
     * rows to the number of visible tax paths and refills from scratch. Values and summaries are
     * not recomputed; calculateValues must be called again.
     */
    public void reinitializeForTaxEntryChange(QuerySequenceCollection queries,int statIndexDimX)
    {
        int matrixSizeX = this.m_CapacityX;

        int matrixSizeY = queries.getRepresentedTaxNodes().getLCATaxNodes().getVisibleTaxPaths().size();

        // The capacity fields are updated before the grid is rebuilt, so the summary, table and
        // percentile indices that read them follow the new row count.
        this.m_CapacityX = matrixSizeX;
        this.m_CapacityY = matrixSizeY;

        super.clear();
        initMatrixEntries(matrixSizeX,matrixSizeY);
        // Filling reuses the stat indices stored by the last public populateMatrix call.
        populateMatrix(queries);
    }

    
    /**
     * Needs a table from getAsTableContentDatasource, whose row summary texts supply each divisor.
     * The first pass divides every non-empty cell by its row sum, and direction does not change
     * that result; the optional second pass replaces each non-empty value with a running total
     * scanned left to right (rising) or right to left (falling). Example: row values 2, 3, 5 with
     * sum 10 become 0.2, 0.3, 0.5; rising accumulation gives 0.2, 0.5, 1.0 and falling gives 1.0,
     * 0.8, 0.5 read left to right.
     */
    public void calculatePercentilesByRow(Object[][] tableData, boolean accumulatedPercentiles, boolean rising)
    {
        double currentAccumulation = 0;
        int from = 0;
        int to = 0;
        for(int rowindex=0;rowindex<this.getCapacityY();rowindex++)
        {
            // The divisor is the rounded summary text from the table, not a fresh sum over the
            // entries.
            double currentRowSum = getRowSummary(rowindex,tableData);
            for(int colIndex=0;colIndex<this.getCapacityX();colIndex++)
            {               
                MatrixEntry me = null;
                if (rising){
                    me = this.get(colIndex,rowindex);    
                }
                else
                {
                    me = this.get(this.getCapacityX()-1-colIndex,rowindex);
                }
                if (me.getHits().size()!=0)
                {
                    double value = me.getValue();
                    // Only entry values change here; the table cells keep their earlier text.
                    me.setValue(value/currentRowSum);
                }
            }
        }

        if (accumulatedPercentiles)
        {
            for(int rowindex=0;rowindex<this.getCapacityY();rowindex++)
            {
                // The running total restarts at zero for each row, and empty cells neither add to
                // it nor receive a value.
                currentAccumulation = 0.0;
                for(int colIndex=0;colIndex<this.getCapacityX();colIndex++)
                {
                    MatrixEntry me = null;
                    if (rising){
                        me = this.get(colIndex,rowindex);
                    }
                    else{
                        me = this.get(this.getCapacityX()-1-colIndex,rowindex);
                    }
                    
                    if ((me.getHits().size()!=0))
                    {
                        double value = me.getValue();
                        currentAccumulation = value + currentAccumulation;
                        me.setValue(currentAccumulation);
                    }
                }
            }
        }
    }

    /**
     * Same scheme per column: each non-empty cell is divided by its column sum from the summary
     * row, then optionally accumulated top to bottom (rising) or bottom to top (falling). Example:
     * column values 1, 1, 2 with sum 4 become 0.25, 0.25, 0.5, and rising accumulation gives 0.25,
     * 0.5, 1.0.
     */
    public void calculatePercentilesByColumn(Object[][] tableData, boolean accumulatedPercentiles,boolean rising)
    {
        double currentAccumulation = 0;

        //fill matrix values
        for(int colIndex=0;colIndex<this.getCapacityX();colIndex++) //each column
        {
            // Column colIndex's sum sits in table column colIndex + 1, because column 0 holds row
            // headers.
            double currentColSum = getColSummary(colIndex,tableData);
            for(int rowindex=0;rowindex<this.getCapacityY();rowindex++) //each row
            {
                MatrixEntry me = null;

                if (rising){
                    me = this.get(colIndex,rowindex);
                }
                else
                {
                    me = this.get(colIndex,this.getCapacityY()-1 - rowindex);
                }

                if (me.getHits().size()!=0)
                {
                    double value = me.getValue();
                    me.setValue(value/currentColSum);
                }
            }
        }

        if (accumulatedPercentiles)
        {
            for(int colIndex=0;colIndex<this.getCapacityX();colIndex++)
            {
                // Each column starts its own running total, and empty cells are skipped, as in the
                // row version.
                currentAccumulation = 0;
                for(int rowindex=0;rowindex<this.getCapacityY();rowindex++)
                {
                    MatrixEntry me = null;

                    if (rising){
                        me = this.get(colIndex, rowindex);
                    }
                    else{
                        me = this.get(colIndex, this.getCapacityY()-1-rowindex);
                    }
                    
                    if (me.getHits().size()!=0)
                    {
                        double value = me.getValue();
                        currentAccumulation = value + currentAccumulation;
                        me.setValue(currentAccumulation);
                    }
                }
            }
        }
    }

    /**
     * Replaces the summary text of every data row with value, leaving the missing column
     * untouched.
     */
    public void overwriteRowSummaries(Object[][] tableData,String value)
    {
        int colSummaryIndex = this.getCapacityX()+1;
        for(int row=0;row<this.getCapacityY();row++)
        {
            tableData[row][colSummaryIndex] = value;
        }
    }
    /**
     * Replaces the summary text of data columns 1 to capacityX, leaving the label in column 0 and
     * the grand total alone.
     */
    public void overwriteColSummaries(Object[][] tableData,String value)
    {
        int rowSummaryIndex = this.getCapacityY();
        for(int col=1;col<this.getCapacityX()+1;col++)
        {
            tableData[rowSummaryIndex][col] = value;
        }
    }
    /**
     * Example: with 4 columns and 3 rows, rowNA and colNA both true give "N/A", colNA alone gives
     * "3", and any other case gives "4", each followed by the summary suffix. Only the grand total
     * cell changes.
     */
    public void overwriteGrandTotal(Object[][] tableData,boolean rowNA, boolean colNA)
    {
        int rowSummaryIndex = this.getCapacityY();
        int colSummaryIndex = this.getCapacityX()+1;

        String s = "";

        if (colNA && rowNA){
            s = "N/A";
        }
        else
        {            
            s = colNA  ? String.valueOf(this.getCapacityY()) : String.valueOf(this.getCapacityX());
        }
        tableData[rowSummaryIndex][colSummaryIndex] = s + this.m_SummaryValueSuffix;
    }


    /**
     * Reads row rowIndex's sum from the summary column text written by insertRowSummaries.
     */
    private double getRowSummary(int rowIndex, Object[][] tableData)
    {
        int colSummaryIndex = this.getCapacityX()+1;
        String rowSumS = (String)tableData[rowIndex][colSummaryIndex];
        return Double.parseDouble(rowSumS);
    }

    /**
     * Reads the column sum back from the summary row text. Besides the number, that text carries
     * m_SummaryValueSuffix appended by insertColumnSummaries, and Double.parseDouble must still
     * accept the whole string.
     */
    private double getColSummary(int colIndex, Object[][] tableData)
    {
        int rowSummaryIndex = this.getCapacityY();
        String colSumS = (String)tableData[rowSummaryIndex][colIndex+1];
        return Double.parseDouble(colSumS);
    }
}
