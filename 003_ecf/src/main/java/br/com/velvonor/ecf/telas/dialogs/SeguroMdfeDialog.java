/*
 * Builds and edits a SeguroMdfe, the insurance data of one Manifesto, inside a form dialog. The
 * user picks who is responsible for the insurance, the CPF/CNPJ, the insurers with their policy
 * numbers, and the averbação numbers. Each insurer path resolves a Seguradora and a policy number
 * into the shared field seguradora, then calls adicionarSeguradora, which wraps it in an
 * InformacoesSeguradoraMdfe row and clears the field. Data binding keeps the CPF/CNPJ text, the
 * insurer text and the responsible combo in step with the model, and is rebuilt after each list
 * change. On OK the model is validated before the dialog closes; getSeguro returns the filled
 * object.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.SeguradoraService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.SeguradoraViewModel;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.AverbacaoSeguroMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesSeguradoraMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.SeguroMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.ResponsavelSeguroMdfeEnum;
import br.com.velvonor.ecf.dominio.modelo.seguradora.Seguradora;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class SeguroMdfeDialog extends VelvonorDialog {
  /**
   * Current binding context; initDataBinding replaces it, and updateDataBind disposes the old one
   * before rebuilding.
   */
  private DataBindingContext bindingContext;
  private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
  private SeguroMdfe seguro;
  /**
   * Insurer chosen but not yet added to the list; adicionarSeguradora turns it into a row and
   * resets it to null, so it is non-null only between choosing and adding.
   */
  private Seguradora seguradora;
  private Text txtCpfCnpjResp;
  private Section sctnSeguradoras;
  private Composite compositeSeguradoras;
  private Table tableSeguradoras;
  private TableViewer tvSeguradoras;
  private TableColumn tblclmnNomeSeguradora;
  private TableViewerColumn tvcNomeSeguradora;
  private TableColumn tblclmnCnpj;
  private TableViewerColumn tvcCnpjSeguradora;
  private Label lblSeguradora;
  private Text txtSeguradora;
  private Label lblResponsavel;
  private ComboViewer cvResponsavel;
  private Combo comboResponsavel;
  private Section sctnAverbacoes;
  private Composite compositeAverbacoes;
  private Label lblAverbacao;
  private Text txtAverbacao;
  private Button btnAdicionarAverbacao;
  private Table tableAverbacoes;
  private TableViewer tvAverbacoes;
  private TableColumn tblclmnAverbacao;
  private TableViewerColumn tvcAverbacao;
  private Button btnAdicionarSeguradora;
  private TableColumn tblclmnAplice;
  private TableViewerColumn tableViewerColumn;

  /**
   * Starts a new, empty insurance linked to the manifesto, with CONTRATANTE as the default
   * responsible party; the binding later pushes this value into the combo.
   */
  public SeguroMdfeDialog(Manifesto manifesto) {
    seguro = new SeguroMdfe();
    seguro.setManifesto(manifesto);
    seguro.setReponsavelSeguro(ResponsavelSeguroMdfeEnum.CONTRATANTE);

  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    formToolkit.paintBordersFor(area);
    // Four columns: the first row is label plus combo spanning 3, the second is label plus
    // CPF/CNPJ text plus two filler labels, and each section spans all 4.
    area.setLayout(new GridLayout(4, false));
    area.setLayoutData(new GridData(GridData.FILL_BOTH));

    setTituloSection("Responsável pelo Seguro");

    lblResponsavel = new Label(area, SWT.NONE);
    lblResponsavel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    lblResponsavel.setText("Responsável");

    cvResponsavel = new ComboViewer(area, SWT.READ_ONLY);
    cvResponsavel.setContentProvider(ArrayContentProvider.getInstance());
    cvResponsavel.setInput(ResponsavelSeguroMdfeEnum.values());
    // Shows each enum constant by its description, while the selection itself stays the enum
    // value.
    cvResponsavel.setLabelProvider(new LabelProvider() {

      @Override
      public String getText(Object element) {
        return ((ResponsavelSeguroMdfeEnum) element).getDescricao();
      }
    });
    comboResponsavel = cvResponsavel.getCombo();
    comboResponsavel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
    // Runs when the user changes the responsible party; it rewrites the CPF/CNPJ and, for the
    // MDF-e emitter, may add a default insurer before rebinding.
    comboResponsavel.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        ResponsavelSeguroMdfeEnum emissor = (ResponsavelSeguroMdfeEnum) SelectionHelper.getObject(cvResponsavel.getSelection());
        // When the emitter is responsible, the CPF/CNPJ comes from the manifesto's emitter and the
        // field is locked; for any other choice the value is cleared and the field is unlocked for
        // typing.
        if (emissor.equals(ResponsavelSeguroMdfeEnum.EMITENTE_MDFE)) {
          seguro.setCpfCnpjResponsavel(seguro.getManifesto().getEmitente().getCpfCnpj());
          txtCpfCnpjResp.setEnabled(false);
        }
        else {
          seguro.setCpfCnpjResponsavel(null);
          txtCpfCnpjResp.forceFocus();
          txtCpfCnpjResp.setEnabled(true);
        }

        // Only for the emitter: takes the first default insurer, if any, and adds it at once; with
        // no default insurer the method returns before rebinding.
        if (emissor.equals(ResponsavelSeguroMdfeEnum.EMITENTE_MDFE)) {
          List<Seguradora> seguradoraPadrao = new SeguradoraService().findAllSeguradoraPadrao();
          if (seguradoraPadrao == null || seguradoraPadrao.isEmpty()) return;
          seguradora = seguradoraPadrao.get(0);
          if (seguradora.getApolices() != null && !seguradora.getApolices().isEmpty()) {
            String apoliceSelecionada = null;
            // A single policy is used directly; with several, the user picks one, and cancelling
            // leaves the current policy number on the insurance untouched.
            if (seguradora.getApolices().size() == 1) {
              apoliceSelecionada = seguradora.getApolices().get(0);
            }
            else {
              apoliceSelecionada = DialogHelper.openSelectionDialogList(seguradora.getApolices(), "Selecione uma apólice");
            }
            if (apoliceSelecionada != null) {
              seguro.setNumeroApolice(apoliceSelecionada);
            }
          }
          adicionarSeguradora();
        }
        // Rebinding pushes the new CPF/CNPJ held in the model into the text field.
        initDataBinding();
      }
    });
    // SWT's select does not raise a selection event, so the listener above does not run here; the
    // later binding then sets the combo to the model's value.
    comboResponsavel.select(0);

    Label lblCpfCnpjResp = new Label(area, SWT.NONE);
    lblCpfCnpjResp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    lblCpfCnpjResp.setText("CPF/CNPJ");

    txtCpfCnpjResp = new Text(area, SWT.BORDER);
    GridData gdTxtCpfCnpjResp = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gdTxtCpfCnpjResp.widthHint = 120;
    txtCpfCnpjResp.setLayoutData(gdTxtCpfCnpjResp);
    txtCpfCnpjResp.setToolTipText("Informe o CPF ou CNPJ do responsável pelo seguro");
    // Two empty labels fill the remaining 2 cells of the 4-column row after the CPF/CNPJ label and
    // text.
    new Label(area, SWT.NONE);
    new Label(area, SWT.NONE);

    sctnSeguradoras = formToolkit.createSection(area, Section.TITLE_BAR);
    GridData gdSctnSeguradoras = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
    // Fixed height hint keeps the insurer table small enough that the averbação section below
    // still fits in the 520-pixel dialog.
    gdSctnSeguradoras.heightHint = 133;
    sctnSeguradoras.setLayoutData(gdSctnSeguradoras);
    formToolkit.paintBordersFor(sctnSeguradoras);
    sctnSeguradoras.setText("Seguradoras");

    compositeSeguradoras = formToolkit.createComposite(sctnSeguradoras, SWT.NONE);
    formToolkit.paintBordersFor(compositeSeguradoras);
    sctnSeguradoras.setClient(compositeSeguradoras);
    compositeSeguradoras.setLayout(new GridLayout(3, false));

    lblSeguradora = new Label(compositeSeguradoras, SWT.NONE);
    lblSeguradora.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblSeguradora, true, true);
    lblSeguradora.setText("Seguradora");

    txtSeguradora = new Text(compositeSeguradoras, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
    txtSeguradora.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    txtSeguradora.setToolTipText("Informe o nome da seguradora cadastrada e/ou selecione-a pressionando a \"seta para baixo\"");
    txtSeguradora.setMessage("Digite o nome da seguradora cadastrada e pressione Enter(↵)");
    formToolkit.adapt(txtSeguradora, true, true);
    // Autocomplete over the insurer list loaded once when the dialog opens; accepting a proposal
    // resolves, completes and adds the insurer.
    new SimpleAutoComplete(txtSeguradora, new SeguradoraService().findAutoComplete(),new IContentProposalListener() {
      @Override
      public void proposalAccepted(IContentProposal proposal) {
        // The proposal text must contain " - "; the part after the first separator is the lookup
        // key, e.g. "A - B" gives "B", and the rest is ignored.
        String[] seg = proposal.getContent().split(" - ");
        seguradora = new SeguradoraService().getSeguradora(seg[1]);
        // An unknown key clears the search text and adds nothing.
        if(seguradora==null){
          txtSeguradora.setText("");
          return;
        }
        // An insurer without policies must get one now: cancelling the number dialog drops the
        // choice; otherwise the number is set on the insurance, added to the insurer and persisted
        // before adding.
        if(seguradora.getApolices() == null || seguradora.getApolices().isEmpty()){
          AdicionarNumeroApoliceSeguradoraDialog dialogApolice = new AdicionarNumeroApoliceSeguradoraDialog();
          if(dialogApolice.open() != Window.OK){
            seguradora = null;
            return;
          }
          seguro.setNumeroApolice(dialogApolice.getNumero());
          seguradora.addApolice(dialogApolice.getNumero());
          new SeguradoraService().salvar(seguradora);
        }
        else if(seguradora.getApolices().size() == 1){
          seguro.setNumeroApolice(seguradora.getApolices().get(0));
        }
        else{
          String apolice = DialogHelper.openSelectionDialogList(seguradora.getApolices(),"Selecione uma apólice");
          if(apolice!=null){
            seguro.setNumeroApolice(apolice);
          }
        }
        // Bound while seguradora is still set, then adicionarSeguradora adds it, clears the field
        // and binds again.
        initDataBinding();
        adicionarSeguradora();
      }
    });


    btnAdicionarSeguradora = new Button(compositeSeguradoras, SWT.NONE);
    // Same flow as the autocomplete, but the insurer comes from a selection dialog over all
    // insurers; closing it without a choice changes nothing.
    btnAdicionarSeguradora.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        Seguradora seguradoraSelecionada = DialogHelper.openSelecaoSeguradora(new SeguradoraViewModel().findAll());
        if (seguradoraSelecionada == null) return;
        seguradora = seguradoraSelecionada;

        // Policy resolution mirrors the autocomplete listener: none prompts for a number and saves
        // it, one is taken, several open a choice.
        if(seguradora.getApolices() == null || seguradora.getApolices().isEmpty()){
          AdicionarNumeroApoliceSeguradoraDialog dialogApolice = new AdicionarNumeroApoliceSeguradoraDialog();
          if(dialogApolice.open() != Window.OK){
            seguradora = null;
            return;
          }
          seguro.setNumeroApolice(dialogApolice.getNumero());
          seguradora.addApolice(dialogApolice.getNumero());
          new SeguradoraService().salvar(seguradora);
        }
        else if(seguradora.getApolices().size() == 1){
          seguro.setNumeroApolice(seguradora.getApolices().get(0));
        }
        else{
          String apolice = DialogHelper.openSelectionDialogList(seguradora.getApolices(),"Selecione uma apólice");
          if(apolice!=null){
            seguro.setNumeroApolice(apolice);
          }
        }


        initDataBinding();
        adicionarSeguradora();
      }
    });
    btnAdicionarSeguradora.setText("Adicionar");
    btnAdicionarSeguradora.setImage(ImageEnum.ICONE_BUSCAR.getImage());
    formToolkit.adapt(btnAdicionarSeguradora, true, true);


    // The table shows the insurance's own list of rows, so after each add or remove the viewer
    // only needs refresh, not a new input.
    tvSeguradoras = new TableViewer(compositeSeguradoras, SWT.BORDER | SWT.FULL_SELECTION);
    tvSeguradoras.setContentProvider(ArrayContentProvider.getInstance());
    tvSeguradoras.setInput(seguro.getSeguradoras());
    tvSeguradoras.refresh();
    tableSeguradoras = tvSeguradoras.getTable();
    tableSeguradoras.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    tableSeguradoras.setLinesVisible(true);
    tableSeguradoras.setHeaderVisible(true);
    formToolkit.paintBordersFor(tableSeguradoras);

    tvcNomeSeguradora = new TableViewerColumn(tvSeguradoras, SWT.NONE);
    tvcNomeSeguradora.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        InformacoesSeguradoraMdfe seguradora = (InformacoesSeguradoraMdfe) element;
        return seguradora.getSeguradora().getNome();
      }
    });
    tblclmnNomeSeguradora = tvcNomeSeguradora.getColumn();
    tblclmnNomeSeguradora.setWidth(240);
    tblclmnNomeSeguradora.setText("Nome");

    tvcCnpjSeguradora = new TableViewerColumn(tvSeguradoras, SWT.NONE);
    tvcCnpjSeguradora.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        InformacoesSeguradoraMdfe seguradora = (InformacoesSeguradoraMdfe) element;
        return FormatterHelper.formatarCpfCnpj(seguradora.getSeguradora().getCnpj());
      }
    });
    tblclmnCnpj = tvcCnpjSeguradora.getColumn();
    tblclmnCnpj.setWidth(120);
    tblclmnCnpj.setText("CNPJ");

    // Apólice column reads the policy number from the row's owning SeguroMdfe, which
    // adicionarSeguradora sets to this dialog's seguro, so rows show the number currently held
    // there.
    tableViewerColumn = new TableViewerColumn(tvSeguradoras, SWT.NONE);
    tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        InformacoesSeguradoraMdfe seguradora = (InformacoesSeguradoraMdfe) element;
        return seguradora.getSeguroMdfe().getNumeroApolice();
      }
    });
    tblclmnAplice = tableViewerColumn.getColumn();
    tblclmnAplice.setWidth(100);
    tblclmnAplice.setText("Apólice");

    Menu menuSeguradora = new Menu(tableSeguradoras);
    tableSeguradoras.setMenu(menuSeguradora);

    MenuItem mntmRemoverSeguradora = new MenuItem(menuSeguradora, SWT.NONE);
    // Removes the selected insurer row from the model, refreshes the table and rebuilds the
    // binding context.
    mntmRemoverSeguradora.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        InformacoesSeguradoraMdfe infSeguro = (InformacoesSeguradoraMdfe) SelectionHelper.getObject(tvSeguradoras.getSelection());
        seguro.removeSeguradora(infSeguro);
        tvSeguradoras.refresh();
        updateDataBind();
      }
    });
    mntmRemoverSeguradora.setImage(ImageCache.getImage("funcoes/deletarCancelar16.png"));
    mntmRemoverSeguradora.setText("Remover");

    sctnAverbacoes = formToolkit.createSection(area, Section.TITLE_BAR);
    sctnAverbacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 4, 1));
    formToolkit.paintBordersFor(sctnAverbacoes);
    sctnAverbacoes.setText("Averbações");
    sctnAverbacoes.setExpanded(true);

    compositeAverbacoes = formToolkit.createComposite(sctnAverbacoes, SWT.NONE);
    formToolkit.paintBordersFor(compositeAverbacoes);
    sctnAverbacoes.setClient(compositeAverbacoes);
    compositeAverbacoes.setLayout(new GridLayout(3, false));

    lblAverbacao = new Label(compositeAverbacoes, SWT.NONE);
    lblAverbacao.setText("Averbação");
    lblAverbacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

    txtAverbacao = new Text(compositeAverbacoes, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
    txtAverbacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    txtAverbacao.setToolTipText("Informe o número da averbação do seguro");
    txtAverbacao.setMessage("Informe o número da averbação");
    formToolkit.adapt(txtAverbacao, true, true);

    // Adds the typed averbação number and then clears the field, including when the add is refused
    // because the text is blank.
    btnAdicionarAverbacao = new Button(compositeAverbacoes, SWT.NONE);
    btnAdicionarAverbacao.setText("Adicionar");
    btnAdicionarAverbacao.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        adicionarAverbacao(txtAverbacao.getText());
        txtAverbacao.setText("");
      }
    });
    btnAdicionarAverbacao.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
    formToolkit.adapt(btnAdicionarAverbacao, true, true);

    tvAverbacoes = new TableViewer(compositeAverbacoes, SWT.BORDER | SWT.FULL_SELECTION);
    tvAverbacoes.setContentProvider(ArrayContentProvider.getInstance());
    // Like the insurer table, the viewer shows the insurance's live averbação list, refreshed
    // after each change.
    tvAverbacoes.setInput(seguro.getAverbacoes());

    tableAverbacoes = tvAverbacoes.getTable();
    tableAverbacoes.setLinesVisible(true);
    tableAverbacoes.setHeaderVisible(true);
    tableAverbacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    formToolkit.paintBordersFor(tableAverbacoes);

    tvcAverbacao = new TableViewerColumn(tvAverbacoes, SWT.NONE);
    tvcAverbacao.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        AverbacaoSeguroMdfe averbacao = (AverbacaoSeguroMdfe) element;
        return averbacao.getNumeroAverbacao();
      }
    });
    tblclmnAverbacao = tvcAverbacao.getColumn();
    tblclmnAverbacao.setWidth(180);
    tblclmnAverbacao.setText("Averbação");
    // First binding, made after every bound widget exists; it copies the model values into the
    // widgets, including the CONTRATANTE default into the combo.
    bindingContext = initDataBinding();

    Menu menuAverbacao = new Menu(tableAverbacoes);
    tableAverbacoes.setMenu(menuAverbacao);

    MenuItem mntmRemoverAverbacao = new MenuItem(menuAverbacao, SWT.NONE);
    // Removes the selected averbação from the model, refreshes the table and rebuilds the binding
    // context.
    mntmRemoverAverbacao.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        AverbacaoSeguroMdfe averbacao = (AverbacaoSeguroMdfe) SelectionHelper.getObject(tvAverbacoes.getSelection());
        seguro.removeAverbacao(averbacao);
        tvAverbacoes.refresh();
        updateDataBind();
      }
    });
    mntmRemoverAverbacao.setImage(ImageCache.getImage("funcoes/deletarCancelar16.png"));
    mntmRemoverAverbacao.setText("Remover");
    // Starts with the cursor in the CPF/CNPJ field.
    txtCpfCnpjResp.forceFocus();
    return area;
  }

  /**
   * Needs seguradora to be set by one of the selection paths; without it only an error message is
   * shown. Each call appends a new row, so the same insurer can appear more than once.
   */
  private void adicionarSeguradora() {
    if (seguradora == null) {
      setErrorMessage("Informa a seguradora para adicionar");
      return;
    }
    InformacoesSeguradoraMdfe infSeguro = new InformacoesSeguradoraMdfe();
    infSeguro.setSeguroMdfe(seguro);
    infSeguro.setSeguradora(seguradora);
    seguro.addSeguradora(infSeguro);
    tvSeguradoras.refresh();
    seguradora = null;
    initDataBinding();
  }

  /**
   * Blank or whitespace-only numbers are refused with a message; any other text is stored as
   * typed, duplicates included.
   */
  private void adicionarAverbacao(String numeroAverbacao) {
    if (StringUtils.isBlank(numeroAverbacao)) {
      setErrorMessage("Informe o número da averbação para adicionar");
      return;
    }
    AverbacaoSeguroMdfe averbacao = new AverbacaoSeguroMdfe();
    averbacao.setSeguroMdfe(seguro);
    averbacao.setNumeroAverbacao(numeroAverbacao);
    seguro.addAverbacao(averbacao);
    tvAverbacoes.refresh();
    initDataBinding();
  }

  public SeguroMdfe getSeguro() {
    return seguro;
  }

  /**
   * Keeps the dialog open on any failure: a ValidationException from validar shows its message,
   * and an invalid CPF/CNPJ returns without closing. Only when both checks pass does the base
   * class close the dialog with OK.
   */
  @Override
  protected void okPressed() {
    try {
      validar(seguro);
      if (!ValidatorHelper.isCpfCnpjValido(seguro.getCpfCnpjResponsavel())) {
        return;
      }
    }
    catch (ValidationException e) {
      showValidationDialog(e.getMessage());
      return;
    }

    super.okPressed();
  }

  @Override
  protected Point getInitialSize() {
    return new Point(520, 520);
  }

  @Override
  public String getTitleDialog() {
    return "Seguro do Manifesto";
  }

  @Override
  public String getMessageDialog() {
    return "Informe os dados do seguro";
  }

  /**
   * Returns no image for the dialog header.
   */
  @Override
  public Image getImageDialog() {
    return null;
  }

  /**
   * Used after removals: disposes the current context so its bindings stop, then builds a fresh
   * one against the current model.
   */
  private void updateDataBind() {
    if (bindingContext != null) bindingContext.dispose();
    bindingContext = initDataBinding();
  }

  /**
   * Creates a new context with three two-way bindings, each filled at once from the model:
   * CPF/CNPJ text on every modify to cpfCnpjResponsavel, insurer text to the name of the pending
   * seguradora, and combo selection to reponsavelSeguro. It also stores the context in the field.
   */
  protected DataBindingContext initDataBinding() {
    bindingContext = new DataBindingContext();
    IObservableValue<String> observeTextTxtCpfCnpjRespObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpjResp);
    IObservableValue<Object> cpfCnpjResponsavelSeguroObserveValue = PojoProperties.value("cpfCnpjResponsavel").observe(seguro);
    bindingContext.bindValue(observeTextTxtCpfCnpjRespObserveWidget, cpfCnpjResponsavelSeguroObserveValue, null, null);
    IObservableValue<String> observeTextTxtSeguradoraObserveWidget = WidgetProperties.text(SWT.None).observe(txtSeguradora);
    IObservableValue< Object> nomeSeguradoraObserveValue = PojoProperties.value("nome").observe(seguradora);
    bindingContext.bindValue(observeTextTxtSeguradoraObserveWidget, nomeSeguradoraObserveValue, null, null);
    IObservableValue< Object> observeTextComboResponsavelObserveWidget = ViewerProperties.singleSelection().observe(cvResponsavel);
    IObservableValue< Object> reponsavelSeguroSeguroObserveValue = PojoProperties.value("reponsavelSeguro").observe(seguro);
    bindingContext.bindValue(observeTextComboResponsavelObserveWidget, reponsavelSeguroSeguroObserveValue, null, null);
    return bindingContext;
  }
}
