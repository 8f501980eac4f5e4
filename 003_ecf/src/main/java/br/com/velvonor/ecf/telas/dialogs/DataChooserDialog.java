/*
 * Shows a date-selection dialog whose content depends on the filter string given to the
 * constructor. For "desempenho" it shows a year combo and a last-12-months checkbox. For
 * "contasPagar" it shows start and end date pickers, and for "receitasDespesas" it shows
 * current-month and last-12-months radio buttons; any other value leaves the area empty. Listeners
 * track the year and checkbox while the dialog is open, and okPressed copies the dates and radio
 * choice into fields. Callers open the dialog, check for the OK return code, then read the getters
 * that match the filter they passed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class DataChooserDialog  extends VelvonorDialog {

	/*
	 * Filtro: define quais campos de data serão exibidos na tela.
	 * 
	 * Opções:
	 * 1- desempenho
	 * 2- contasPagar
	 * 3- receitasDespesas
	 * 
	 */
	private String filtro;
	private Combo comboAno;
	/**
	 * Returned by getAnoDesempenho. The desempenho branch replaces this initial value with the
	 * current year when it builds the combo, so any other filter returns the initial value
	 * unchanged.
	 */
	private String comboAnoText = "2024";
	/**
	 * Flipped on each click of a checkbox that starts unchecked, so it follows the check state.
	 */
	private boolean ultimos12meses = false;
	
	/**
	 * Created only under the contasPagar filter and read in okPressed.
	 */
	private DateTime dtDataInicial;
	private DateTime dtDataFinal;
	
	/**
	 * Start date copied in okPressed. All three stay 0 unless OK was pressed under contasPagar.
	 * The month is zero-based as SWT DateTime returns it, so March is 2.
	 */
	private int yearInit;
	private int monthInit;
	private int dayInit;
	
	/**
	 * End date, with the same rules as the start date.
	 */
	private int yearEnd;
	private int monthEnd;
	private int dayEnd;
	
	private Button radioMesAtual;
	private Button radioUltimos12Meses;
	/**
	 * Copied from the radio in okPressed, and stays false for any filter other than
	 * receitasDespesas.
	 */
	private boolean radioSelected12Meses = false;
	
	/**
	 * Today's date at construction, used only to pick the default year.
	 */
	private LocalDate initial = LocalDateTime.now().toLocalDate();
	
	public DataChooserDialog(String filtro) {
		super();
		this.filtro = filtro;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The parent dialog area must use a GridLayout, or this cast throws a ClassCastException.
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) composite.getLayout();
		
		Control content;
		
		// Despite its name, createDataDialogDesempenho builds the content for every filter by
		// branching on filtro.
		content = createDataDialogDesempenho(composite);
		
		return content;
		
	}
	
	@Override
	public Control createDataDialogDesempenho(Composite parent) {
		
		// Single-column container with no margins or spacing that holds every filter's widgets;
		// the method returns it.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.horizontalSpacing = 0;
		gl_container.verticalSpacing = 0;
		gl_container.marginWidth = 0;
		gl_container.marginHeight = 0;
		container.setLayout(gl_container);
		
		/* 		
		  	DESEMPENHO
		 */

		
		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1));
		composite.setLayout(new GridLayout(3, false));
	
		/*
		 *  Desempenho deverá tela para selecionar o ano do relatório.
		 */
		
		if( "desempenho".equals(filtro) ) {
		
			Label lblAno = new Label(composite, SWT.NONE);
			lblAno.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
			lblAno.setText( "SELECIONE O ANO:" );
			
			// The default selection is the year of initial, so the dialog opens on the current
			// year.
			comboAnoText = Integer.toString( initial.getYear() );
				
			// Read-only, so the user can only pick one of the fixed years from 2028 down to 2014.
			comboAno = new Combo(composite, SWT.READ_ONLY);
			comboAno.setItems(new String[] {"2028", "2027", "2026", "2025", "2024", "2023"
					, "2022", "2021", "2020", "2019", "2018", "2017", "2016"
							, "2015", "2014"});
			comboAno.setText(comboAnoText);
			
			Button btnltimosMeses = new Button(composite, SWT.CHECK);
			GridData gd_btnltimosMeses = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_btnltimosMeses.horizontalIndent = 35;
			btnltimosMeses.setLayoutData(gd_btnltimosMeses);
			btnltimosMeses.setText("Últimos 12 meses");
			
			btnltimosMeses.addSelectionListener( new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Toggles the flag instead of reading the widget, relying on each selection
					// event being one change of check state.
					ultimos12meses = !ultimos12meses;
				}
			});
				
			comboAno.addSelectionListener( new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Updated only on a user selection; if the combo is never touched, the
					// current-year default stays.
					comboAnoText = comboAno.getText();
				}
				
			});
		
		}else 
			
		if( "contasPagar".equals(filtro) )  {
			
			// Added to container, not to the three-column composite, so the date pickers sit on
			// their own row below it.
			Composite compositeFiltros = new Composite(container, SWT.NONE);
			GridLayout gl_compositeFiltros = new GridLayout(2, false);
			gl_compositeFiltros.marginHeight = 0;
			gl_compositeFiltros.horizontalSpacing = 37;
			gl_compositeFiltros.verticalSpacing = 0;
			gl_compositeFiltros.marginWidth = 0;
			compositeFiltros.setLayout(gl_compositeFiltros);
			GridData gd_compositeFiltros = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd_compositeFiltros.horizontalSpan = 3;
			compositeFiltros.setLayoutData( gd_compositeFiltros );
			
			Composite compositeDataInicial = new Composite(compositeFiltros, SWT.NONE);
			GridLayout gl_compositeDataInicial = new GridLayout(1, false);
			gl_compositeDataInicial.marginHeight = 2;
			compositeDataInicial.setLayout(gl_compositeDataInicial);
			compositeDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
			
			Label lblDataInicial = new Label(compositeDataInicial, SWT.NONE);
			lblDataInicial.setFont(SWTResourceManager.getFont("Segoe UI", 7, SWT.NORMAL));
			lblDataInicial.setText("SELECIONAR DATA INICIAL:");
			lblDataInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			dtDataInicial = new DateTime(compositeDataInicial, SWT.BORDER | SWT.DROP_DOWN);
			dtDataInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			Date initialDate = new Date();
			Calendar calendarIni = Calendar.getInstance();
			
			// Sets the day to the month's actual minimum, which is 1, giving the first day of the
			// current month.
			calendarIni.set(Calendar.DAY_OF_MONTH, calendarIni.getActualMinimum(Calendar.DAY_OF_MONTH));
			
			// DateTime and Calendar both number months from 0, so MONTH passes straight through.
			dtDataInicial.setDay(calendarIni.get(Calendar.DAY_OF_MONTH));
			dtDataInicial.setMonth(calendarIni.get(Calendar.MONTH));
			dtDataInicial.setYear(calendarIni.get(Calendar.YEAR));
			dtDataInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			/* Data final */
			Composite compositeDataFinal = new Composite(compositeFiltros, SWT.NONE);
			GridLayout gl_compositeDataFinal = new GridLayout(1, false);
			gl_compositeDataFinal.marginHeight = 0;
			compositeDataFinal.setLayout(gl_compositeDataFinal);
			compositeDataFinal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
			
			Label lblDataFinal = new Label(compositeDataFinal, SWT.NONE);
			lblDataFinal.setFont(SWTResourceManager.getFont("Segoe UI", 7, SWT.NORMAL));
			lblDataFinal.setText("SELECIONAR DATA FINAL:");
			lblDataFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			dtDataFinal = new DateTime(compositeDataFinal, SWT.BORDER | SWT.DROP_DOWN);
			dtDataFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			Date currentDate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            // Last day of the current month, for example 30 in April or 29 in a leap-year
            // February.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            
			dtDataFinal.setDay( calendar.get(Calendar.DAY_OF_MONTH) );
			dtDataFinal.setMonth( calendar.get(Calendar.MONTH) );
			dtDataFinal.setYear( calendar.get(Calendar.YEAR) );
			dtDataFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
						
			
		}else if( "receitasDespesas".equals(filtro) ) {
			
			Composite compositeFiltroPeriodo = new Composite(container, SWT.NONE);
			GridLayout gl_compositeFiltroPeriodo = new GridLayout(3, false);
			gl_compositeFiltroPeriodo.marginHeight = 2;
			compositeFiltroPeriodo.setLayout(gl_compositeFiltroPeriodo);
			compositeFiltroPeriodo.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
			
			Label lblDataSelecionada = new Label(compositeFiltroPeriodo, SWT.NONE);
			lblDataSelecionada.setText("DATA SELECIONADA:");
			lblDataSelecionada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
			lblDataSelecionada.setFont(SWTResourceManager.getFont("Open Sans", 8, SWT.BOLD));
			
			// The two radios share a parent, so SWT keeps them mutually exclusive; current month
			// is selected by default.
			radioMesAtual = new Button(compositeFiltroPeriodo, SWT.RADIO);
			radioMesAtual.setFont(SWTResourceManager.getFont("Segoe UI", 7, SWT.NORMAL));
			radioMesAtual.setText("MÊS ATUAL");
			radioMesAtual.setSelection(true);
			
			radioUltimos12Meses = new Button(compositeFiltroPeriodo, SWT.RADIO);
			radioUltimos12Meses.setFont(SWTResourceManager.getFont("Segoe UI", 7, SWT.NORMAL));
			radioUltimos12Meses.setText("ÚLTIMOS 12 MESES");
			
			// Empty label that fills the third cell of the three-column row.
			Label label = new Label(compositeFiltroPeriodo, SWT.NONE);
			
			
		}
		
		return container;
		
	}
	
	public boolean getUltimos12meses() {
		return ultimos12meses;
	}
	
	/**
	 * Meaningful only under desempenho; see comboAnoText for the other cases.
	 */
	public String getAnoDesempenho() {
		return comboAnoText;
	}
	
	/**
	 * Valid only after OK under contasPagar, and like the other month getters it is zero-based.
	 */
	public int getYearInit() {
		return this.yearInit;
	}
	
	public int getMonthInit() {
		return this.monthInit;
	}
	
	public int getDayInit() {
		return this.dayInit;
	}
	
	public int getYearEnd() {
		return this.yearEnd;
	}
	
	public int getMonthEnd() {
		return this.monthEnd;
	}
	
	public int getDayEnd() {
		return this.dayEnd;
	}
	
	/**
	 * True only when OK was pressed under receitasDespesas with the last-12-months radio selected.
	 */
	public boolean getRadio12Meses() {
		return this.radioSelected12Meses;
	}

	/**
	 * Copies widget values here, before super.okPressed closes the dialog and disposes the
	 * widgets, so the getters still answer after open returns.
	 */
	@Override
	protected void okPressed() {
		setReturnCode(Window.OK);
		
		if( "contasPagar".equals(filtro) ) {
		
			yearInit = dtDataInicial.getYear();
			monthInit = dtDataInicial.getMonth();
			dayInit = dtDataInicial.getDay();
			
			yearEnd = dtDataFinal.getYear();
			monthEnd = dtDataFinal.getMonth();
			dayEnd = dtDataFinal.getDay();
		
		}else if( "receitasDespesas".equals(filtro) ) {
		
			radioSelected12Meses = radioUltimos12Meses.getSelection();
		
		}
		
		super.okPressed();
	}
	
	/**
	 * Fixed initial size in pixels, 450 wide by 280 high.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(450, 280);
	}

	@Override
	public String getTitleDialog() {
		return "Escolha a Data";
	}

	@Override
	public String getMessageDialog() {
		return "Por favor, selecione uma data para continuar.";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

}
