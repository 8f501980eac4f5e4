package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;
import br.com.velvonor.ecf.aplicacao.utils.ColorsEnum;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.PainelDoGestorViewModel;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import com.ibm.icu.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Dashboard view that builds its top bar from addComponents and refreshes every panel figure
 * through atualizarPeriodo each time the view takes focus.
 */
public class PainelDoGestorView extends ViewPart{
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private PainelDoGestorViewModel viewModel = new PainelDoGestorViewModel();
	private Label lblLogoEmpresa;
	private Label lblContasAPagarData;
	private Label lblContasAReceberData;
	private boolean ultimos12MesesSelected;
	private DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance(new Locale("pt", "BR"));
	private DecimalFormat formatador = new DecimalFormat("00");
	private String anoDesempenho;
	private boolean ultimos12meses = false;
	int yearInit, monthInit, dayInit;
	int yearEnd, monthEnd, dayEnd;
	private Label lblSaldoPrevisto;
	/**
	 * Captured once when the view is created, so the overdue-bills and day-sales queries keep
	 * using that day even if the application stays open past midnight, while the other ranges use
	 * a fresh now().
	 */
	private LocalDate currentLocalDate = LocalDateTime.now().toLocalDate();
	
	protected void addComponents(Composite composite,Composite compositeTop, Composite compositeLeft) {
		
		composite.setBackground(ColorsEnum.BACKGROUND_PDV.getColor());
		
		GridLayout gridLayout = (GridLayout)compositeTop.getLayout();
		gridLayout.numColumns = 2;
		compositeTop.setForeground(SWTResourceManager.getColor(2));
		compositeTop.setBackground(ColorsEnum.TOPO_PDV.getColor());

		Composite compositeTopo = new Composite(compositeTop, SWT.NONE);
		compositeTopo.setBackground(ColorsEnum.TOPO_PDV.getColor());
		compositeTopo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		GridLayout gl_compositeTopo = new GridLayout(7, false);
		gl_compositeTopo.marginHeight = 0;
		compositeTopo.setLayout(gl_compositeTopo);

		formToolkit.adapt(compositeTopo);
		formToolkit.paintBordersFor(compositeTopo);
		compositeTopo.setBackground(ColorsEnum.TOPO_PDV.getColor());

		lblLogoEmpresa = new Label(compositeTopo, SWT.NONE);
		lblLogoEmpresa.setBackground(ColorsEnum.TOPO_PDV.getColor());
		GridData gd_lblLogoEmpresa = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_lblLogoEmpresa.horizontalIndent = 40;
		lblLogoEmpresa.setLayoutData(gd_lblLogoEmpresa);
		lblLogoEmpresa.setImage(ImageHelper.resizeImagem(
				ResourceManager.getPluginImage("about/germantechfullazul.png"), 150, 50));
		formToolkit.adapt(lblLogoEmpresa, true, true);
		lblLogoEmpresa.setBackground(ColorsEnum.TOPO_PDV.getColor());
		
		Label lblWelcome = new Label(compositeTopo, SWT.WRAP);
		GridData gd_lblWelcome = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_lblWelcome.horizontalIndent = 7;
		lblWelcome.setLayoutData(gd_lblWelcome);
		lblWelcome.setText("SEJA BEM-VINDO " + UsuarioHelper.getUsuarioLogado().getNome() + " AO PAINEL DO GESTOR");
		lblWelcome.setFont(SWTResourceManager.getFont("Open Sans", 10, SWT.BOLD));
		formToolkit.adapt(lblWelcome, true, true);
		lblWelcome.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblWelcome.setBackground(ColorsEnum.TOPO_PDV.getColor());

		Composite compositeEmpresa = new Composite(compositeTopo, SWT.NONE);
		compositeEmpresa.setBackground(ColorsEnum.TOPO_PDV.getColor());
		compositeEmpresa.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gdCompositeEmpresa = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		gdCompositeEmpresa.horizontalIndent = 35;
		compositeEmpresa.setLayoutData(gdCompositeEmpresa);
		GridLayout glCompositeEmpresa = new GridLayout(2, true);
		glCompositeEmpresa.marginHeight = 1;
		compositeEmpresa.setLayout(glCompositeEmpresa);

		formToolkit.adapt(compositeEmpresa);
		formToolkit.paintBordersFor(compositeEmpresa);
		compositeEmpresa.setBackground(ColorsEnum.TOPO_PDV.getColor());
		compositeEmpresa.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		Label lblUsuario = new Label(compositeTopo, SWT.NONE);
		lblUsuario.setBackground(ColorsEnum.TOPO_PDV.getColor());
		lblUsuario.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblUsuario.setFont(SWTResourceManager.getFont("Open Sans Semibold", 7, SWT.NORMAL));
		formToolkit.adapt(lblUsuario, true, true);
		lblUsuario.setText("USUÁRIO:");

		lblUsuario.setBackground(ColorsEnum.TOPO_PDV.getColor());
		lblUsuario.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Label lblEmpresaNome = new Label(compositeTopo, SWT.NONE);
		lblEmpresaNome.setBackground(ColorsEnum.TOPO_PDV.getColor());
		lblEmpresaNome.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblEmpresaNome.setFont(SWTResourceManager.getFont("Open Sans Extrabold", 7, SWT.BOLD));
		lblEmpresaNome.setText(UsuarioHelper.getUsuarioLogado().getNome());
		
		Label lblDataAtual = new Label(compositeTopo, SWT.NONE);
		lblDataAtual.setBackground(ColorsEnum.TOPO_PDV.getColor());
		lblDataAtual.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataAtual.setFont(SWTResourceManager.getFont("Open Sans Semibold", 7, SWT.NORMAL));
		GridData gdLblDataAtual = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblDataAtual.horizontalIndent = 40;
		lblDataAtual.setLayoutData(gdLblDataAtual);
		formToolkit.adapt(lblDataAtual, true, true);
		lblDataAtual.setBackground(ColorsEnum.TOPO_PDV.getColor());
		lblDataAtual.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Relógio do topo, reagendado a cada segundo
		Runnable atualizarData = new Runnable() {

			@Override
			public void run() {

				// Without this check, setText on a disposed label would throw once the view is
				// closed, because the timer outlives it.
				if (!lblDataAtual.isDisposed()) {
					lblDataAtual
							.setText(new SimpleDateFormat(VelvonorFormattedDateText.TipoDateFormatterEnum.CURRENT_DATE_TIME_FORMAT.getFormatter())
									.format(new Date()));
				}
				// The timer re-arms itself on the UI thread every 1000 ms and keeps doing so after
				// the label is disposed; the isDisposed check above only stops the text update,
				// not the rescheduling.
				Display.getCurrent().timerExec(1000, this);
			}
		};
		// Called once directly so the clock shows the time at once instead of staying blank for
		// the first second.
		atualizarData.run();
		
		Composite compositeTelaCheia = new Composite(compositeTopo, SWT.NONE);
		compositeTelaCheia.setBackground(ColorsEnum.TOPO_PDV.getColor());
		compositeTelaCheia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		GridLayout glCompositeTelaCheia = new GridLayout(2, false);
		glCompositeTelaCheia.marginWidth = 40;
		compositeTelaCheia.setLayout(glCompositeTelaCheia);

		formToolkit.adapt(compositeTelaCheia);
		formToolkit.paintBordersFor(compositeTelaCheia);
		compositeTelaCheia.setBackground(ColorsEnum.TOPO_PDV.getColor());
		
		ImageHyperlink linkIconTelaCheia = formToolkit.createImageHyperlink(compositeTelaCheia, SWT.TRANSPARENT);
		linkIconTelaCheia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		linkIconTelaCheia.setImage(ImageEnum.ICONE_TELA_CHEIA.getImage());
		linkIconTelaCheia.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Toggles to the opposite of the window's current full-screen state, so the same
				// icon both enters and leaves full screen.
				alterarTelaCheia(!PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getFullScreen());
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
				
			}

			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
		});
		linkIconTelaCheia.setToolTipText("Expandir painel");
		
		ImageHyperlink linkIconRecarregar = formToolkit.createImageHyperlink(compositeTelaCheia, SWT.TRANSPARENT);
		linkIconRecarregar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		linkIconRecarregar.setImage(ResourceManager.getPluginImage("funcoes/Recarregar16.png"));
		linkIconRecarregar.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				atualizarPeriodo();
			}
		});
		linkIconRecarregar.setToolTipText("Recarregar informações");
		formToolkit.adapt(linkIconRecarregar, true, true);
		
		compositeLeft.setForeground(SWTResourceManager.getColor(2));
		GridLayout gl_compositeLeft = new GridLayout(1, false);
		gl_compositeLeft.marginHeight = 0;
		gl_compositeLeft.verticalSpacing = 0;
		gl_compositeLeft.marginWidth = 1;
		gl_compositeLeft.marginBottom = 5;
		compositeLeft.setLayout(gl_compositeLeft);
		compositeLeft.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));

	}
	
	private void alterarTelaCheia(boolean isTelaCheia) {
		
		Display.getDefault().asyncExec(() -> setAsyncFocus());
		// Menus are hidden or shown before the shell changes full-screen state, and the redraw
		// clears leftover paint from the bars that were removed.
		ApplicationWorkbenchWindowAdvisor.ocultarMenus(isTelaCheia);
		ShellHelper.getActiveShell().redraw();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setFullScreen(isTelaCheia);
	}
	
	private void setAsyncFocus() {
	}
	
	@Override
	public void setFocus() {
		
		// Deferred with asyncExec so the queries run after the focus change completes;
		// setarDataDefault runs first because atualizarPeriodo builds LocalDate values from the
		// fields it fills.
		Display.getDefault().asyncExec(() -> {
			setarDataDefault();
			atualizarPeriodo();
		});	
	}
	
	private Color getCorProduto(Object[] obj) {
		
		return SWTResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
	}
	
	/**
	 * Sets the payable period to the whole current month; for a day in February 2024 this gives
	 * 01/02/2024 to 29/02/2024, using the leap-year month length.
	 */
	private void setarDataDefault() {
		
		LocalDate start = null;
		LocalDate end = null;
		
		LocalDate initial = LocalDateTime.now().toLocalDate();
		
		start = initial.withDayOfMonth(1);
		// Month length with the leap-year flag always gives the last valid day, so withDayOfMonth
		// never goes out of range.
		end = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear()));
		
		yearInit = start.getYear();
		monthInit = start.getMonthValue();
		dayInit = start.getDayOfMonth();
		
		yearEnd = end.getYear();
		monthEnd = end.getMonthValue();
		dayEnd = end.getDayOfMonth();
	}
	
	public void atualizarPeriodo() {
		
		// Overrides the currency instance's pattern on each refresh, so values show as "R$
		// 1.234,56" and negatives as "R$ -1.234,56" with the pt-BR separators.
		decimalFormat.applyPattern("R$ #,##0.00;R$ -#,##0.00");
		
		LocalDate start = null;
		LocalDate end = null;
		
		LocalDate startComparativo = null;
		LocalDate endComparativo = null;
		
		LocalDate startDesempenho = null;
		LocalDate endDesempenho = null;
		
		Date dateStart = null;
		Date dateEnd = null;
		
		Date dateStartComparativo = null;
		Date dateEndComparativo = null;
		
		Date dateStartDesempenho = null;
		Date dateEndDesempenho = null;
		
		ZoneId defaultZoneId = ZoneId.systemDefault();
		
		// LocalDate.of throws DateTimeException if setarDataDefault has not filled these fields
		// yet, since all six start at 0.
		LocalDate startPay = LocalDate.of(yearInit, monthInit, dayInit);
		LocalDate endPay = LocalDate.of(yearEnd, monthEnd, dayEnd);
		// A fixed early start date so the overdue query covers everything due from then up to
		// today.
		LocalDate dateFix = LocalDate.of(2000, 1, 1);
		
		//Contas vencidas
		Date genericDate = Date.from(dateFix.atStartOfDay(defaultZoneId).toInstant());
		
		//Contas a pagar
		Date dateStartPay = Date.from(startPay.atStartOfDay(defaultZoneId).toInstant());
		Date dateEndPay = Date.from(endPay.atStartOfDay(defaultZoneId).toInstant());
		Date currentDate = Date.from(currentLocalDate.atStartOfDay(defaultZoneId).toInstant());
		
		//Vendas do período
		LocalDate initial = LocalDateTime.now().toLocalDate();
		
		//Vendas do mês
		LocalDate startSales = initial.withDayOfMonth(1);
		LocalDate endSales = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear()));
		
		//Vendas dos últimos 12 meses
		LocalDate startSales12 = initial.withDayOfMonth(1).minusYears(1);
		LocalDate endSales12 = initial.minusYears(1);
		
		// The performance year is chosen only once per view instance; later refreshes keep it even
		// after the year turns. In January it points to the previous year, so the panel does not
		// start on a year with almost no data.
		if (anoDesempenho == null) {
			
			anoDesempenho = Integer.toString(initial.getYear());
			
			if (initial.getMonthValue() == 1) {
				
				anoDesempenho = Integer.toString(initial.minusYears(1).getYear());
			} else {
				
				anoDesempenho = Integer.toString(initial.getYear());
			}
		}
		
		// Both branches replace the whole range with January 1 to December 31 of one year,
		// overriding the values set above. In January 2025, with anoDesempenho set to "2024", the
		// range becomes all of 2023; in any other month it becomes all of anoDesempenho.
		if (initial.getMonthValue() == 1) {
			
			// Integer.parseInt throws NumberFormatException if anoDesempenho holds anything other
			// than a plain year number.
			startSales12 = startSales12.withYear(Integer.parseInt(anoDesempenho) - 1).withMonth(1).withDayOfMonth(1);
			endSales12 = endSales12.withYear(Integer.parseInt(anoDesempenho) - 1).withMonth(12).withDayOfMonth(31);
			
		} else {
			
			startSales12 = startSales12.withYear(Integer.parseInt(anoDesempenho)).withMonth(1).withDayOfMonth(1);
			endSales12 = endSales12.withYear(Integer.parseInt(anoDesempenho)).withMonth(12).withDayOfMonth(31);
		}
		
		LocalDate primeiroDiaMesAnt = initial.withDayOfMonth(1).minusMonths(1);
		// minusMonths clamps to the last valid day, so March 31 maps to February 28 or 29 and the
		// previous-month range stays a valid date.
		LocalDate diaAtualMesAnt = initial.minusMonths(1);
		LocalDate primeiroDiaMesAtual = initial.withDayOfMonth(1);
		LocalDate diaAtualMesAtual = initial;
		
		Date datePrimeiroDiaMesAnt = Date.from(primeiroDiaMesAnt.atStartOfDay(defaultZoneId).toInstant());
		Date dateDiaAtualMesAnt = Date.from(diaAtualMesAnt.atStartOfDay(defaultZoneId).toInstant()); 
		
		Date datePrimeiroDiaMesAtual = Date.from(primeiroDiaMesAtual.atStartOfDay(defaultZoneId).toInstant()); 
		Date dateDiaAtualMesAtual = Date.from(diaAtualMesAtual.atStartOfDay(defaultZoneId).toInstant());
		
		//Comparativo Dia Mensal
		startComparativo = initial.withDayOfMonth(1);
		endComparativo = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear()));
		
		dateStartComparativo = Date.from(startComparativo.atStartOfDay(defaultZoneId).toInstant());
		dateEndComparativo = Date.from(endComparativo.atStartOfDay(defaultZoneId).toInstant());
		
		List<Object[]> comparativoListaMesAtual = viewModel.
				getContasPagarReceberForContasProvisionadasViewPainel(dateStartComparativo, dateEndComparativo, 
						"TODAS", null);
		
		// The "atual" and "ant" tags pass each query result to the current-month or previous-month
		// side of the comparison; the false flag is handed to the same helpers that the main
		// panels call with true.
		contasAPagar(comparativoListaMesAtual, false, "atual");
		
		//Comparativo Dia Mensal
		startComparativo = initial.withDayOfMonth(1).minusMonths(1);
		// Taking the current month's length and then subtracting a month can end on the wrong day.
		// From January 31, this gives December 31; from March 31, it gives February 28 or 29,
		// because minusMonths clamps the day.
		endComparativo = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear())).minusMonths(1);
		
		dateStartComparativo = Date.from(startComparativo.atStartOfDay(defaultZoneId).toInstant());
		dateEndComparativo = Date.from(endComparativo.atStartOfDay(defaultZoneId).toInstant());
		
		List<Object[]> comparativoListaMesAnt = viewModel.
				getContasPagarReceberForContasProvisionadasComparativoViewPainel(dateStartComparativo, 
						dateEndComparativo, "TODAS", null);
		
		contasAPagar(comparativoListaMesAnt, false, "ant");
		
		// The month-to-date window ends on today's day number in both months, so settled bills are
		// compared over the same number of days.
		comparativoListaMesAnt = viewModel.
				getContasPagarReceberByFiltrosForContasBaixadasViewPainel(datePrimeiroDiaMesAnt,
						dateDiaAtualMesAnt, null, null);
		
		contasBaixadas(comparativoListaMesAnt, false, "ant");
		
		comparativoListaMesAtual = viewModel.
				getContasPagarReceberByFiltrosForContasBaixadasViewPainel(datePrimeiroDiaMesAtual,
						dateDiaAtualMesAtual, null, null);
		
		contasBaixadas(comparativoListaMesAtual, false, "atual");
		
		comparativoVendasDia();
		
		comparativoVendasMes();
		
		// When enabled, the window spans 12 whole months ending with the current month, for
		// example from 01/05/2024 to 31/05/2025 when today falls in May 2025.
		if (ultimos12MesesSelected) {
			
			start = initial.withDayOfMonth(1).minusMonths(11);
			end = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear()));
		} else {
			
			start = initial.withDayOfMonth(1);
			end = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear()));
		}
		
		dateStart = Date.from(start.atStartOfDay(defaultZoneId).toInstant());
		dateEnd = Date.from(end.atStartOfDay(defaultZoneId).toInstant());
		
		//Contas baixadas
		List<Object[]> contasPagas = viewModel
				.getContasPagarReceberByFiltrosForContasBaixadasViewPainel(dateStart, dateEnd, null, null);
		
		contasBaixadas(contasPagas, true, null);
		
		//Contas atrasadas
		List<Object[]> contasVencidas = viewModel.
				getContasPagarReceberForContasProvisionadasViewPainel(genericDate, currentDate, 
						"VENCIDAS", null);
		
		contasAtrasadas(contasVencidas, true);
		
		//Contas à pagar
		List<Object[]> contasAPagar = viewModel.
				getContasPagarReceberForContasProvisionadasViewPainel(dateStartPay, dateEndPay, 
						"TODAS", null);
		
		contasAPagar(contasAPagar, true, null);
		
		//Vendas do dia
		List<Object[]> vendasDia = viewModel.
				getVendasPainel(currentDate, currentDate);
		
		vendasDia(vendasDia);
		
		//Vendas do mês
		List<Object[]> vendasMes = viewModel.
				getVendasPainel(Date.from(startSales.atStartOfDay(defaultZoneId).toInstant()), 
						Date.from(endSales.atStartOfDay(defaultZoneId).toInstant()));
		
		vendasMes(vendasMes, true);
		
		//Vendas últimos 12 meses
		List<Object[]> vendas12Meses = viewModel.
				getVendas12MesesPainel(Date.from(startSales12.atStartOfDay(defaultZoneId).toInstant()), 
						Date.from(endSales12.atStartOfDay(defaultZoneId).toInstant()));
		
		vendas12Meses(vendas12Meses);
		
		//Desempenho financeiro
		startDesempenho = initial.withDayOfMonth(1).minusMonths(11);
		endDesempenho = initial.withDayOfMonth(initial.getMonth().length(initial.isLeapYear()));
		
		dateStartDesempenho = Date.from(startDesempenho.atStartOfDay(defaultZoneId).toInstant());
		dateEndDesempenho = Date.from(endDesempenho.atStartOfDay(defaultZoneId).toInstant());
		
		List<Object[]> desempenhoFinanceiro = viewModel.
				getDesempenhoFinanceiroPainel(anoDesempenho, ultimos12meses, dateStartDesempenho, dateEndDesempenho);
		
		desempenhoFinanceiro(desempenhoFinanceiro, true);
		
		// formatador pads values to two digits, so the day and month show as "01". A four-digit
		// year already has more digits than the pattern, so it is printed in full.
		lblContasAPagarData.setText("CONTAS A PAGAR " + formatador.format(dayInit) + "/"
				+ formatador.format(monthInit) + "/" + formatador.format(yearInit) 
				+ " À " + formatador.format(dayEnd) + "/" + formatador.format(monthEnd)
				+ "/" + formatador.format(yearEnd));
		
		lblContasAReceberData.setText("CONTAS A RECEBER " + formatador.format(dayInit) + "/"
				+ formatador.format(monthInit) + "/" + formatador.format(yearInit) 
				+ " À " + formatador.format(dayEnd) + "/" + formatador.format(monthEnd)
				+ "/" + formatador.format(yearEnd));
		
		lblSaldoPrevisto.setText("SALDO PREVISTO");
	}

}
