/*
 * Lists the database's audit triggers in a checkbox table, one row per trigger plus an unchecked
 * placeholder row for each table that has none, and turns the user's checks into enable and
 * disable calls on TriggerService. Loading fills listaTriggers and records in triggersAtivos which
 * rows were enabled at that moment, and checking a row flips that row's enable flag. On save, the
 * checked rows plus enabled rows hidden by the text filter get the first audit function and are
 * enabled. Previously enabled named triggers left out are disabled, and then everything is
 * reloaded from the service.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.TriggerService;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.modelo.auditoria.Trigger;
import br.com.velvonor.ecf.telas.editors.editorsInput.ControleAuditoriaEditorInput;
import br.com.velvonor.ecf.telas.filtros.TriggerFilter;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ControleAuditoriaEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.telas.editors.ControleAuditoriaEditor";
	private FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private CheckboxTableViewer tvTrigger;
	/**
	 * All rows shown in the table: triggers from the service followed by placeholder rows for
	 * tables without one.
	 */
	private List<Trigger> listaTriggers;
	private TriggerService auditoriaTrigger = new TriggerService();
	/**
	 * Rows to enable on the next save, rebuilt by buscaTriggersSelecionados.
	 */
	private List<Trigger> triggersSelecionados;
	/**
	 * Triggers that were enabled when the rows were last loaded.
	 */
	private List<Trigger> triggersAtivos;
	private TriggerFilter filter = new TriggerFilter();
	/**
	 * First function from findAllFunctions, assigned to every row chosen for enabling.
	 */
	private String functionAuditoria;
	private Button btnSelecionarTodos;

	@Override
	protected void salvarRegistro() {
		// Rebuilds the selection from the table's current check states and stamps
		// functionAuditoria on each chosen row, so the loop below sees the function just assigned.
		buscaTriggersSelecionados();
		List<String> erros = Lists.newArrayList();
		for (final Trigger tgr : triggersSelecionados) {
			// A row whose function is null or empty is not enabled and instead adds an error line
			// naming its table.
			if (tgr.getFunction() != null && !tgr.getFunction().isEmpty()) {
				auditoriaTrigger.setEnableTrigger(tgr);
			} else {
				erros.add("Não foi selecionado função para tabela ".concat(tgr.getTable()).concat("."));
			}
		}
		// What remains after removing the chosen rows are the candidates for disabling.
		listaTriggers.removeAll(triggersSelecionados);
		for (Trigger tgr : listaTriggers) {
			// Only triggers that have a name and were enabled when loaded get a disable call; already
			// disabled ones are left alone.
			if (tgr.getTriggerName() != null && !tgr.getTriggerName().isEmpty() && triggersAtivos.contains(tgr)) {
				auditoriaTrigger.setDisableTrigger(tgr);
			}
		}
		if (erros.isEmpty()) {
			MessageHelper.openInformation("Triggers atualizadas com sucesso!");
		} else {
			MessageHelper.openErrorMultiStatus("Ocorreu algum erro ao salvar", erros);
		}
		erros = Lists.newArrayList();
		// Reloading re-reads triggers from the service, so the table and triggersAtivos match what
		// was just applied.
		recarregarEditor();
	}

	@Override
	protected void excluirDesativarRegistro() {

	}

	private void recarregarEditor() {
		listaTriggers = Lists.newArrayList();
		triggersSelecionados = Lists.newArrayList();
		buscarTriggers();
	}

	@Override
	protected void addComponents(Composite compositeTop) {

		// Three grid columns: label and filter text fill the first row, the select-all box plus a
		// blank label fill the second, and the table spans all three below.
		compositeTop.setLayout(new GridLayout(3, false));

		setTitulo("Controle Auditoria");
		setImagem(ResourceManager.getPluginImage("funcoes/tools-32.png"));

		Label lblFiltro = new Label(compositeTop, SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");

		txtFiltro = new Text(compositeTop, SWT.BORDER);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filter.setSearchText(txtFiltro.getText());
				// Refresh applies the new search text first, then setChecked re-checks enabled
				// rows, because rows coming back into view would otherwise appear unchecked.
				tvTrigger.refresh();
				setChecked();
			}
		});
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		btnSelecionarTodos = new Button(compositeTop, SWT.CHECK);
		btnSelecionarTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// setAllChecked sets the marks on the table's rows without firing the check-state
				// listener, so enable flags are not changed here; saving reads these marks through
				// getCheckedElements.
				tvTrigger.setAllChecked(btnSelecionarTodos.getSelection());
			}
		});
		btnSelecionarTodos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnSelecionarTodos, true, true);
		btnSelecionarTodos.setText("Selecionar Todos");
		new Label(compositeTop, SWT.NONE);

		Composite compositeTabela = new Composite(compositeTop, SWT.NONE);
		compositeTabela.setLayout(new GridLayout(1, false));
		compositeTabela.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.adapt(compositeTabela);
		formToolkit.paintBordersFor(compositeTabela);

		tvTrigger = CheckboxTableViewer.newCheckList(compositeTabela, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		tvTrigger.setContentProvider(ArrayContentProvider.getInstance());

		Table tbTrigger = tvTrigger.getTable();
		tbTrigger.setLinesVisible(true);
		tbTrigger.setHeaderVisible(true);
		tbTrigger.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		tvTrigger.addFilter(filter);

		tvTrigger.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				((Trigger) event.getElement()).setEnable(event.getChecked());
				// The row's enable flag now mirrors its check mark, and refreshing redraws the
				// Ativo column as Sim or Não.
				tvTrigger.refresh();
			}
		});

		// This column shows no text; its 25-pixel width holds the row checkbox, and the header
		// carries only an icon and a tooltip.
		TableViewerColumn tvcAlterar = new TableViewerColumn(tvTrigger, SWT.CENTER);
		tvcAlterar.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnAlterar = tvcAlterar.getColumn();
		tblclmnAlterar.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/aboutFlag16.png"));
		tblclmnAlterar.setToolTipText("Ativar ou Desativar Triggers");
		tblclmnAlterar.setAlignment(SWT.CENTER);
		tblclmnAlterar.setWidth(25);

		TableViewerColumn tvcTabela = new TableViewerColumn(tvTrigger, SWT.NONE);
		tvcTabela.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Trigger) element).getTable();
			}
		});
		TableColumn tblclmnTabela = tvcTabela.getColumn();
		tblclmnTabela.setWidth(180);
		tblclmnTabela.setText("Tabela");

		TableViewerColumn tvcSchema = new TableViewerColumn(tvTrigger, SWT.NONE);
		tvcSchema.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Trigger) element).getSchema();
			}
		});
		TableColumn tblclmnSchema = tvcSchema.getColumn();
		tblclmnSchema.setWidth(150);
		tblclmnSchema.setText("Schema");

		TableViewerColumn tvcTrigger = new TableViewerColumn(tvTrigger, SWT.NONE);
		tvcTrigger.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Trigger) element).getTriggerName();
			}
		});
		// Clicking the Trigger header sorts rows by trigger name; placeholder rows have none set.
		new TableViewerColumnSorter(tvcTrigger) {
			@Override
			protected Object getValue(Object o) {
				return ((Trigger) o).getTriggerName();
			}
		};
		TableColumn tblclmnTrigger = tvcTrigger.getColumn();
		tblclmnTrigger.setWidth(250);
		tblclmnTrigger.setText("Trigger");

		TableViewerColumn tvcFuncao = new TableViewerColumn(tvTrigger, SWT.NONE);
		tvcFuncao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Trigger) element).getFunction();
			}
		});
		new TableViewerColumnSorter(tvcFuncao) {
			@Override
			protected Object getValue(Object o) {
				return ((Trigger) o).getFunction();
			}
		};
		TableColumn tblclmnFuncao = tvcFuncao.getColumn();
		tblclmnFuncao.setWidth(150);
		tblclmnFuncao.setText("Função");

		TableViewerColumn tvcAtivo = new TableViewerColumn(tvTrigger, SWT.NONE);
		tvcAtivo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Trigger) element).isEnable() ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnAtivo = tvcAtivo.getColumn();
		tblclmnAtivo.setWidth(100);
		tblclmnAtivo.setText("Ativo");

		// Only the first function returned is used; it becomes the function of every trigger
		// enabled from this editor.
		functionAuditoria = auditoriaTrigger.findAllFunctions().get(0);
		buscarTriggers();
		buscaTriggersSelecionados();

		// Example: with 40 rows and all 40 either checked or enabled but filtered out, the
		// select-all box starts checked; with 39 it stays unchecked.
		if (triggersSelecionados.size() == listaTriggers.size()) {
			btnSelecionarTodos.setSelection(true);
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The cast makes any other input type fail here with a ClassCastException.
		ControleAuditoriaEditorInput caei = (ControleAuditoriaEditorInput) input;
		this.setSite(site);
		this.setInput(caei);
		this.setShowExcluir(false);
	}

	@Override
	public boolean isDirty() {
		// Always false, so the workbench never treats this editor as having unsaved changes.
		return false;
	}

	private void buscarTriggers() {
		listaTriggers = auditoriaTrigger.findAllTriggers();
		// Filled before placeholders are added, and placeholders are created disabled, so this
		// holds only triggers the service reported as enabled.
		triggersAtivos = Lists.newArrayList();
		for (Trigger trigger : listaTriggers) {
			if (trigger.isEnable()) {
				triggersAtivos.add(trigger);
			}
		}
		List<Pair<String, String>> tabelas = auditoriaTrigger.findAllTables(); // Retorna todas tabelas do banco
		for (Pair<String, String> tabela : tabelas) {
			boolean existe = false;
			for (Trigger trigger : listaTriggers) {
				// Only the table name, the right side of the pair, is compared, so a trigger on a
				// table of the same name counts whatever its schema.
				if (trigger.getTable().equals(tabela.getRight())) {
					existe = true;
					break;
				}
			}
			if (!existe) {
				// Placeholder row with no trigger name or function; the name check in
				// salvarRegistro keeps it from ever being disabled.
				Trigger tgr = new Trigger();
				tgr.setEnable(false);
				tgr.setTable(tabela.getRight());
				tgr.setSchema(tabela.getLeft());
				listaTriggers.add(tgr);
			}
		}
		// New input clears the check marks, so setChecked re-applies them from each row's enable
		// flag.
		tvTrigger.setInput(listaTriggers);
		setChecked();
	}

	private void setChecked() {
		// Only sets marks and never clears them; rows with enable false keep whatever mark they
		// already have.
		for (Trigger trigger : listaTriggers) {
			if (trigger.isEnable()) {
				tvTrigger.setChecked(trigger, true);
			}
		}
		tvTrigger.refresh();
	}

	private void buscaTriggersSelecionados() {
		triggersSelecionados = Lists.newArrayList();
		// getCheckedElements returns only checked rows present in the table, so rows hidden by the
		// filter are missing here and are handled by the next loop.
		Object[] selecionados = tvTrigger.getCheckedElements();
		for (Object o : selecionados) {
			Trigger tgr = (Trigger) o;
			tgr.setFunction(functionAuditoria);
			triggersSelecionados.add(tgr);
		}
		for (Trigger tgr : listaTriggers) {
			// select returns false for rows the search text hides; such rows keep their enable
			// flag as the choice, so hiding a row does not by itself make save disable it.
			if (tgr.isEnable() && !filter.select(tvTrigger, null, tgr)) {
				tgr.setFunction(functionAuditoria);
				triggersSelecionados.add(tgr);
			}
		}
	}
}
