/*
 * Builds a workbench view listing cancelled payable and receivable accounts in a table whose rows
 * are Object[] arrays returned by ContaPagarReceberService, with a collapsible filter section
 * holding start and end date pickers, a search button and a free-text box. The toolbar refresh
 * action and the search button both copy the picker values into fields through setarData and then
 * call buscarPorPeriodo. That method runs the query in a background Job and hands the rows to the
 * viewer on the UI thread, discarding results that a newer search has superseded. The text box
 * only narrows the rows already loaded, through the shared ContaPagarReceberFilter, without
 * querying again. Each column reads one fixed index of the row array for both its label and its
 * sort key. Administrators also get a context menu that loads the selected account by the id at
 * index 0 and runs an audit report.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowAuditoriaContaCommand;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.telas.filtros.ContaPagarReceberFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ContasPagarReceberCanceladasView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.ContasPagarReceberCanceladas"; //$NON-NLS-1$
	/**
	 * Created on the default display when the view is instantiated; every widget below is created
	 * or adapted through it so they all share the form look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display
			.getDefault());
	private Table tableProvisao;
	private Action actionAtualizar;

	private TableViewer tvContasCanceladas;
	private Text txtFiltro;
	/**
	 * One instance serves two roles: it is registered as the viewer filter and updated by the text
	 * box listener. Its search text therefore persists across new queries.
	 */
	private ContaPagarReceberFilter filtro = new ContaPagarReceberFilter();
	private Section sctnFiltro;
	private Composite compositeFiltro;
	private TableViewerColumn tvcStatus;
	private TableViewerColumn tvcNumeroDocumento;
	private TableViewerColumn tvcTipo;
	private TableViewerColumn tvcGrupo;
	private TableViewerColumn tvcVencimento;
	private TableViewerColumn tvcValor;
	private TableViewerColumn tvcNrParcela;
	private TableViewerColumn tvcNatureza;
	private TableViewerColumn tvcOrigem;
	private TableViewerColumn tvcObservacao;
	private TableViewerColumn tvcClifor;
	private TableViewerColumn tvcMotivoCancelamento;
	private TableViewerColumn tvcNumNfe;
	private TableViewerColumn tvcDtCancelamento;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * The background job reads these snapshots rather than the pickers, because SWT widgets may
	 * only be read on the UI thread. setarData is what refreshes them.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Points at the list owned by the most recent buscarPorPeriodo call; the job's completion
	 * callback compares against it to drop stale results.
	 */
	private List<Object[]> contas;

	/**
	 * Create the view.
	 */
	public ContasPagarReceberCanceladasView() {
		// Built in the constructor, before createPartControl, so actionAtualizar already exists
		// when the toolbar is filled and when setFocus runs.
		createActions();
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		// Snapshots the pickers and queries only when both dates are set. If either is null, it
		// shows an error notification and leaves the table as it was.
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				setarData();
				if (dataInicial != null && dataFinal != null) {
					buscarPorPeriodo();
				}else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");					
				}
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager
				.getPluginImageDescriptor("funcoes/refresh16.png"));
	}

	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// FillLayout makes the single form fill the whole view area.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmContasAPagarreceber = formToolkit.createForm(container);
		frmContasAPagarreceber.setImage(ResourceManager
				.getPluginImage("contaPagarReceber/provisaoContaPagReceber32.png"));
		formToolkit.paintBordersFor(frmContasAPagarreceber);
		frmContasAPagarreceber.setText("Contas canceladas");
		// Two grid columns; the filter section and the table each span both, so they stack
		// vertically at full width.
		frmContasAPagarreceber.getBody().setLayout(new GridLayout(2, false));

		sctnFiltro = formToolkit.createSection(frmContasAPagarreceber.getBody(),
				Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnFiltro);
		sctnFiltro.setText("Filtros");
		sctnFiltro.setExpanded(true);
				
		compositeFiltro = formToolkit.createComposite(sctnFiltro, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltro);
		sctnFiltro.setClient(compositeFiltro);
		// Five cells per row give three rows. Row one is "De", "Até" and three blank labels. Row
		// two is both pickers, the button and two blanks. Row three is the text box spanning all
		// five.
		compositeFiltro.setLayout(new GridLayout(5, false));
		
		Label lblDe = new Label(compositeFiltro, SWT.NONE);
		lblDe.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");
		
		Label lblAt = new Label(compositeFiltro, SWT.NONE);
		lblAt.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("Até");
		// These three blank labels fill cells 3 to 5 of the first row, so the start picker begins
		// the second row under "De".
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);

		dtInicial = new DateChooserComboAdapter(compositeFiltro, DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 94;
		dtInicial.setLayoutData(gdDtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);

		dtFinal = new DateChooserComboAdapter(compositeFiltro, DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		GridData gd_dtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dtFinal.widthHint = 94;
		dtFinal.setLayoutData(gd_dtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);
		
		Button btnBuscar = new Button(compositeFiltro, SWT.NONE);
		btnBuscar.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		btnBuscar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		// Same guard as actionAtualizar: dates are snapshotted first, and a missing date produces
		// a notification instead of a query.
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				if (dataInicial != null && dataFinal != null) {
					buscarPorPeriodo();
				}else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");					
				}
			}
		});
		formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// These two blanks close the second row, so the text box starts on a fresh row.
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);
		
		txtFiltro = new Text(compositeFiltro, SWT.BORDER);
		txtFiltro.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		txtFiltro.setMessage("Filtro de busca...");
		// A horizontal span of 5 gives the text box the whole third row.
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdTxtFiltro.widthHint = 404;
		txtFiltro.setLayoutData(gdTxtFiltro);
		// Fires on every keystroke. It updates the filter's search text, and refresh re-evaluates
		// the filter over the current input without calling the service.
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvContasCanceladas.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		
		tvContasCanceladas = new TableViewer(frmContasAPagarreceber.getBody(), SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		// The filter is attached before any input is set, so the first rows loaded are already
		// filtered.
		tvContasCanceladas.addFilter(filtro);
		// ArrayContentProvider accepts the List passed to setInput when a search completes.
		tvContasCanceladas.setContentProvider(ArrayContentProvider.getInstance());
		tableProvisao = tvContasCanceladas.getTable();
		tableProvisao.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		tableProvisao.setLinesVisible(true);
		tableProvisao.setHeaderVisible(true);
		tableProvisao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableProvisao);
		
		tvcStatus = new TableViewerColumn(tvContasCanceladas, SWT.NONE);
		TableColumn tcStatus = tvcStatus.getColumn();
		tcStatus.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));
		tcStatus.setWidth(28);
		// Every row gets the same red bullet image and no text, so this column carries no per-row
		// information.
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}

			@Override
			public Image getImage(Object element) {
				return ResourceManager.getPluginImage("ecfStatus/bullet_red.png");
			}
		});
		tcStatus.setText("");
		
		tvcNumeroDocumento = new TableViewerColumn(tvContasCanceladas, SWT.NONE);
		// The sorter instance is not kept in a field. Its getValue supplies the key compared when
		// the user sorts by this column, and here that is the raw value at index 1.
		new TableViewerColumnSorter(tvcNumeroDocumento) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				return obj[1];
			}
		};
		tvcNumeroDocumento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[1] != null) {
					return obj[1].toString();					
				}
				return "";
			}
		});
		TableColumn tblclmnNrDocumento = tvcNumeroDocumento.getColumn();
		tblclmnNrDocumento.setWidth(58);
		tblclmnNrDocumento.setText("Número");
				
		tvcTipo = new TableViewerColumn(tvContasCanceladas, SWT.NONE);
		// Both the sort key and the label map the code at index 2 through
		// PagarReceberEnum.findByCodigo, so sorting follows the text the user sees.
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[2] != null) {
					return PagarReceberEnum.findByCodigo(obj[2].toString());					
				}
				return "";
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[2] != null) {
					return PagarReceberEnum.findByCodigo(obj[2].toString());
				}
				return "";
			}
		});
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setWidth(56);
		tblclmnTipo.setText("Tipo");
		
		tvcGrupo = new TableViewerColumn(tvContasCanceladas, SWT.NONE);
		new TableViewerColumnSorter(tvcGrupo) {			
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				// A null group sorts as an empty string, grouping it with blank groups at one end.
				if (obj[3] != null) {
					return obj[3].toString();					
				}
				return "";
			}
		};
		tvcGrupo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[3] != null) {
					return obj[3].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnGrupo = tvcGrupo.getColumn();
		tblclmnGrupo.setWidth(65);
		tblclmnGrupo.setText("Grupo");
		
		tvcVencimento = new TableViewerColumn(tvContasCanceladas, SWT.NONE);
		new TableViewerColumnSorter(tvcVencimento) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				// The sort key comes from the text of index 4 parsed as yyyy-MM-dd.
				// SimpleDateFormat.parse reads from the start and ignores trailing text, so a
				// value that also carries a time still yields its day. On a parse failure the
				// error is logged and the key is null.
				if (obj[4] != null) {
					try {
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString());
					} catch (ParseException e) {
						Logger.getLogger(ContasPagarReceberCanceladasView.class).error("Ocorreu um erro ao ordenar a data de venciumento", e);
						return null;
					}
				}
				return null;
			}
		};
		tvcVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[4] != null) {
					// The displayed value is formatted directly in the default locale's date
					// style. DateFormat.format accepts only a Date or Number here and throws
					// IllegalArgumentException for anything else.
					return DateFormat.getDateInstance().format(obj[4]);
				}
				return "";
			}
			
		});
		TableColumn tblclmnVencimento = tvcVencimento.getColumn();
		tblclmnVencimento.setWidth(81);
		tblclmnVencimento.setText("Vencimento");
		
		tvcValor = new TableViewerColumn(tvContasCanceladas, SWT.NONE);
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				// Parsing to BigDecimal sorts by amount rather than text. For example, "20" sorts
				// before "100", whereas as strings "100" would come first.
				if (obj[7] != null) {
					return new BigDecimal(obj[7].toString());					
				}
				return null;
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[7] != null) {
					// The amount is formatted as currency in the default locale; index 7 must hold
					// a Number for format to accept it.
					return NumberFormat.getCurrencyInstance().format(obj[7]);
				}
				return "";
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");
		
		tvcNrParcela = new TableViewerColumn(tvContasCanceladas, SWT.NONE);
		new TableViewerColumnSorter(tvcNrParcela) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				// The raw value at index 9 is the sort key, so its ordering depends on whatever
				// type the service returns there.
				return obj[9];
			}
		};
		tvcNrParcela.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[9] != null) {
					return obj[9].toString();					
				}
				return "";
			}
		});
		TableColumn tblclmnParcela = tvcNrParcela.getColumn();
		tblclmnParcela.setWidth(50);
		tblclmnParcela.setText("Nº Parcela");
		
		tvcNatureza = new TableViewerColumn(tvContasCanceladas, SWT.NONE);
		new TableViewerColumnSorter(tvcNatureza) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				// The nature text at index 10 is both the sort key and the label, with null
				// treated as an empty string.
				if (obj[10] != null) {
					return obj[10].toString();
				}
				return "";
			}
		};
		tvcNatureza.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[10] != null) {
					return obj[10].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnNatureza = tvcNatureza.getColumn();
		tblclmnNatureza.setWidth(140);
		tblclmnNatureza.setText("Natureza");
		
		tvcOrigem = new TableViewerColumn(tvContasCanceladas, SWT.NONE);
		new TableViewerColumnSorter(tvcOrigem) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				// The origin text at index 11 is used the same way.
				if (obj[11] != null) {
					return obj[11].toString();
				}
				return "";
			}
		};
		tvcOrigem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[11] != null) {
					return obj[11].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnOrigem = tvcOrigem.getColumn();
		tblclmnOrigem.setWidth(100);
		tblclmnOrigem.setText("Origem");
		
		tvcObservacao = new TableViewerColumn(tvContasCanceladas, SWT.NONE);
		new TableViewerColumnSorter(tvcObservacao) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				// The observation text at index 12 is used the same way.
				if (obj[12] != null) {
					return obj[12].toString();
				}
				return "";
			}
		};
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[12] != null) {
					return obj[12].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnObservao = tvcObservacao.getColumn();
		tblclmnObservao.setWidth(200);
		tblclmnObservao.setText("Observação");
		
		tvcMotivoCancelamento = new TableViewerColumn(tvContasCanceladas, SWT.NONE);
		new TableViewerColumnSorter(tvcMotivoCancelamento) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				// The cancellation reason is read from index 27.
				if (obj[27] != null) {
					return obj[27].toString();
				}
				return "";
			}
		};
		tvcMotivoCancelamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[27] != null) {
					return obj[27].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnMotivoCancelamento = tvcMotivoCancelamento.getColumn();
		tblclmnMotivoCancelamento.setWidth(200);
		tblclmnMotivoCancelamento.setText("Motivo");
		
		tvcClifor = new TableViewerColumn(tvContasCanceladas, SWT.NONE);
		new TableViewerColumnSorter(tvcClifor) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[6] != null) {
					return obj[6].toString();
				}
				return "";
			}
		};
		
		tvcClifor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[24] != null) {
					return obj[24].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnClifor = tvcClifor.getColumn();
		tblclmnClifor.setWidth(130);
		tblclmnClifor.setText("Cliente/Fornecedor");
		
		tvcNumNfe = new TableViewerColumn(tvContasCanceladas, SWT.NONE);
		new TableViewerColumnSorter(tvcNumNfe) {
			@Override
			protected Object getValue(Object o) {
				final Object[] obj = (Object[]) o;
				// The raw value at index 5 is the sort key, while the label shows its text or an
				// empty string.
				return obj[5];
			}
		};
		tvcNumNfe.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[5] != null) {
					return obj[5].toString();					
				}
				return "";
			}
			
		});
		TableColumn tblclmnNumNfe = tvcNumNfe.getColumn();
		tblclmnNumNfe.setWidth(60);
		tblclmnNumNfe.setText("Nº Doc Origem");
		
		tvcDtCancelamento = new TableViewerColumn(tvContasCanceladas, SWT.NONE);
		new TableViewerColumnSorter(tvcDtCancelamento) {
			@Override
			protected Object getValue(Object o) {
				// Index 25 is preferred and parsed with minute precision, and index 19 is the
				// fallback. The fallback pattern quotes '00:00' as a literal, so its text must end
				// in that exact suffix to parse; otherwise the error is logged and the key is
				// null.
				final Object[] obj = (Object[]) o;
				if (obj[25] != null) {
					try {
						return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(obj[25].toString());
					} catch (ParseException e) {
						Logger.getLogger(ContasPagarReceberCanceladasView.class).error("Ocorreu um erro ao ordenar a data de alteração", e);
						return null;
					}
				}
				if (obj[19] != null) {
					try {
						return new SimpleDateFormat("yyyy-MM-dd '00:00'").parse(obj[19].toString());
					} catch (ParseException e) {
						Logger.getLogger(ContasPagarReceberCanceladasView.class).error("Ocorreu um erro ao ordenar a data de alteração", e);
						return null;
					}
				}
				return null;
			}
		};
		tvcDtCancelamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Object[] obj = (Object[]) element;
				// The label uses the same precedence as the sort key, index 25 first and then
				// index 19. The chosen value is shown in the default locale's date-time style.
				if (obj[25] != null) {
					return DateFormat.getDateTimeInstance().format(obj[25]);
				}else if (obj[19] != null) {
					return DateFormat.getDateTimeInstance().format(obj[19]);
				}
				return "";
			}
		});
		TableColumn tblclmnDtEmissao = tvcDtCancelamento.getColumn();
		tblclmnDtEmissao.setWidth(110);
		tblclmnDtEmissao.setText("Data/Hora Cancelamento");
		
		// The role is checked once, when the view's controls are built, so the audit menu appears
		// only if the user is an administrator at that moment.
		if (UsuarioHelper.isAdministrador()) {
			Menu menu = new Menu(tableProvisao);
			tableProvisao.setMenu(menu);
			MenuItem mntmAuditar = new MenuItem(menu, SWT.NONE);
			mntmAuditar.setImage(ImageEnum.ICONE_RELATORIO.getImage());
			mntmAuditar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// With nothing selected there is no row and the handler returns quietly.
					final Object[] obj = (Object[]) SelectionHelper.getObject(tvContasCanceladas.getSelection());
					if (obj == null) {
						return;
					}
					// The account id is read from index 0 and parsed with Long.valueOf, which
					// throws NumberFormatException if that text is not numeric. If the lookup
					// finds no account, nothing happens.
					final ContaPagarReceber conta = new ContaPagarReceberViewModel().find(Long.valueOf(obj[0].toString()));
					if (conta == null) {
						return;
					}
					final ShowAuditoriaContaCommand auditoriaCommand = new ShowAuditoriaContaCommand();
					auditoriaCommand.setContaPagarReceber(conta);
					// The audit report runs for that single account, without the command's dialog.
					auditoriaCommand.executeWithoutDialog();
				}
			});
			mntmAuditar.setText("Gerar auditoria");

		}
		
		frmContasAPagarreceber.getToolBarManager().add(actionAtualizar);
		// update(true) forces the toolbar to rebuild so the newly added action is shown.
		frmContasAPagarreceber.getToolBarManager().update(true);
		// Triggers a load as soon as the view is built. If either picker is empty at that point,
		// the user sees the missing-period notification instead.
		actionAtualizar.run();
	}

	@Override
	public void setFocus() {
		// Every focus gain reruns the refresh action. Each activation therefore schedules a new
		// background query, or shows the notification when a date is missing.
		actionAtualizar.run();
	}
	
	/**
	 * Must run on the UI thread, because it reads the picker widgets.
	 */
	private void setarData() {
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}
	
	/**
	 * Each call creates a fresh list and publishes it in contas before the job is scheduled. A
	 * later call thereby supersedes any query still running from an earlier one.
	 */
	public void buscarPorPeriodo() {
		final List<Object[]> resultado = Lists.newArrayList();
		contas = resultado;
		final Job jobConsultaContaCancelada = new Job("Buscando contas canceladas...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// -1 equals IProgressMonitor.UNKNOWN, so the progress is shown as indeterminate.
				monitor.beginTask("Buscando contas canceladas no período informado", -1);
				// Each run fills its own list, so no run appends to the results of another.
				resultado.clear();
				// The dates are read again when the job actually runs. If either field is null by
				// then, the service overload without a period is used.
				if (dataInicial != null && dataFinal != null) {
					resultado.addAll(new ContaPagarReceberService().getContasPagarReceberCanceladasForContasCanceladasView(dataInicial, dataFinal));
				}else {
					resultado.addAll(new ContaPagarReceberService().getContasPagarReceberCanceladasForContasCanceladasView());
				}
				return Status.OK_STATUS;
			}
		};
		jobConsultaContaCancelada.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// The done callback runs off the UI thread, so viewer access is posted to the
				// display. Results are applied only if this list is still the current one and the
				// table is not disposed. For example, with searches A then B, contas holds B's
				// list, so if A finishes last its rows are dropped.
				Display.getDefault().asyncExec(() -> {
					if (resultado == contas && tvContasCanceladas != null && !tvContasCanceladas.getTable().isDisposed()) {
						// refresh after setInput re-applies the text filter and any active sort to
						// the new rows.
						tvContasCanceladas.setInput(resultado);
						tvContasCanceladas.refresh();
					}
				});				
			}
		});
		// Marking the job as user-initiated lets the Eclipse Jobs framework present its progress
		// to the user.
		jobConsultaContaCancelada.setUser(true);
		jobConsultaContaCancelada.schedule();
	}
}
