/*
 * Collects the parameters for a report of cancelled account items: a date range, optional filters
 * for account, table, card, client and responsible user, and a grouping code. createDialogArea
 * clears every filter and builds three titled sections. Each search button stores the object
 * returned by a DialogHelper selection dialog, and each clear button nulls it. Every handler then
 * calls atualizaCamposTexto, which mirrors all the selections into disabled text fields. The
 * account is instead looked up through ContaGourmetService when its field loses focus, and
 * okPressed copies the dates and grouping out of the widgets just before the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaGourmetService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametroRelatorioItensCanceladosDialog extends VelvonorDialog
{
	/**
	 * Used only to log the exception from a failed account lookup.
	 */
	private static Logger                              log                 = Logger.getLogger(ParametroRelatorioItensCanceladosDialog.class);
	/**
	 * The five selected filter objects are written directly by the widget listeners, so their
	 * getters reflect the current choice at any moment. A null value is shown as empty text.
	 */
	private ClienteFornecedor                          cliente             = null;
	private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;
    private Mesa                                       mesaSelecionada     = null;
	private CartaoConsumo                              cartaoSelecionado   = null;
	private ContaGourmet                               contaSelecionada    = null;

	/**
	 * Grouping codes offered in the combo. Their order matters: index 0, "S", is the preselection
	 * made at the end of createDialogArea. The label provider turns each code into the text the
	 * user sees.
	 */
	private List<String>                               listaAgrupamentos   = Lists.newArrayList("S" /*SEM AGRUPAMENTO*/, "CL" /*CLIENTE*/, "CA" /*CARTAO OU MESA*/, "CO" /*CONTA*/);
	/**
	 * These three fields are filled only in okPressed. They stay null until OK is pressed, unless
	 * a setter fills them.
	 */
	private Date                                       dataInicial;
	private Date                                       dataFinal;
	private String                                     agrupamento;
	private Usuario responsavel;

	/**
	 * Created with the dialog, on the default display. It gives every section, composite and
	 * control the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtCliente;
	private Text txtNumeroConta;
	private Text txtMesa;
	private Text txtCartao;
	private Text txtResponsavel;
	private ComboViewer cvAgrupamento;

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// createDialogArea runs when the dialog builds its contents. Any filters passed in through
		// the setters before opening are therefore discarded here, and the dialog always starts
		// with no filters.
		mesaSelecionada = null;
		cliente = null;
		cartaoSelecionado = null;
		responsavel = null;
		contaSelecionada = null;
		agrupamento = null;

		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		GridLayout gl_container = new GridLayout(1, false);
		container.setLayout(gl_container);
		GridData gd_container = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(gd_container);

		Section sctnPerodo = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnPerodo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPerodo);
		sctnPerodo.setText("Per\u00EDodo");

		Composite compositePeriodo = formToolkit.createComposite(sctnPerodo, SWT.NONE);
		formToolkit.paintBordersFor(compositePeriodo);
		sctnPerodo.setClient(compositePeriodo);
		compositePeriodo.setLayout(new GridLayout(4, false));

		Label lblDe = new Label(compositePeriodo, SWT.NONE);
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("Data inicial");

		// The two date pickers are read only in okPressed. Their values are copied into
		// dataInicial and dataFinal there.
		dtInicial = new DateChooserComboAdapter(compositePeriodo, DateChooserComboAdapter.TipoDateChooser.INICIO);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);

		Label lblAte = new Label(compositePeriodo, SWT.NONE);
		formToolkit.adapt(lblAte, true, true);
		lblAte.setText("Data final");

		dtFinal = new DateChooserComboAdapter(compositePeriodo, DateChooserComboAdapter.TipoDateChooser.FIM);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);

		Section sctnFiltro = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnFiltro);
		sctnFiltro.setText("Filtro");

		Composite compositeFiltro = formToolkit.createComposite(sctnFiltro, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltro);
		sctnFiltro.setClient(compositeFiltro);
		// Four columns give each filter row a label, a text field, a search button and a clear
		// button. The account row has no buttons, so its text field spans the last three columns.
		compositeFiltro.setLayout(new GridLayout(4, false));

		Label lblNmeroDaConta = new Label(compositeFiltro, SWT.NONE);
		lblNmeroDaConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNmeroDaConta, true, true);
		lblNmeroDaConta.setText("N\u00FAmero da conta");

		txtNumeroConta = new Text(compositeFiltro, SWT.BORDER);
		txtNumeroConta.addFocusListener(new FocusAdapter() {

			@Override
            public void focusLost(FocusEvent e)
            {
	            // The isDisposed check keeps a focus loss during closing from touching a destroyed
	            // widget. An empty field skips the lookup and leaves contaSelecionada as it was.
	            if (!txtNumeroConta.isDisposed() && !txtNumeroConta.getText().isEmpty())
	            	try
                    {
	            		// Long.parseLong throws for non-numeric text such as "12a", so bad input
	            		// and a failed lookup both reach the same handler. On success
	            		// atualizaCamposTexto rewrites this field from the found account's id.
	            		contaSelecionada = new ContaGourmetService().find(Long.parseLong(txtNumeroConta.getText()));
	            		atualizaCamposTexto();
                    }
                    catch (Exception ex)
                    {
                    	NotifierHelper.notifyErro("Não foi encontrada conta com este código!");
                    	// This path does not call atualizaCamposTexto. The typed text stays
                    	// visible while contaSelecionada is null.
                    	contaSelecionada = null;
                    	log.error(ex);
                    }
                
            }
		});
		txtNumeroConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtNumeroConta, true, true);

		Label lblMesa = new Label(compositeFiltro, SWT.NONE);
		lblMesa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMesa, true, true);
		lblMesa.setText("Mesa");

		txtMesa = new Text(compositeFiltro, SWT.BORDER);
		// The table, card, client and responsible fields are disabled. They change only through
		// their search and clear buttons, by way of atualizaCamposTexto.
		txtMesa.setEnabled(false);
		txtMesa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMesa, true, true);

		Button btnMesa = new Button(compositeFiltro, SWT.NONE);
		btnMesa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Whatever the selection dialog returns replaces the previous table, and then all
				// text fields are redrawn.
				mesaSelecionada = DialogHelper.openMesaSelecionDialog();
				atualizaCamposTexto();
			}
		});
		formToolkit.adapt(btnMesa, true, true);
		btnMesa.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparMesa = new Button(compositeFiltro, SWT.NONE);
		btnLimparMesa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				mesaSelecionada = null;
				atualizaCamposTexto();
			}
		});
		formToolkit.adapt(btnLimparMesa, true, true);
		btnLimparMesa.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblCarto = new Label(compositeFiltro, SWT.NONE);
		lblCarto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCarto, true, true);
		lblCarto.setText("Cart\u00E3o");

		txtCartao = new Text(compositeFiltro, SWT.BORDER);
		txtCartao.setEnabled(false);
		txtCartao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCartao, true, true);

		Button btnCartao = new Button(compositeFiltro, SWT.NONE);
		btnCartao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				cartaoSelecionado = DialogHelper.openCartaoConsumoSelecionDialog();
				atualizaCamposTexto();
			}
		});
		formToolkit.adapt(btnCartao, true, true);
		btnCartao.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparCartao = new Button(compositeFiltro, SWT.NONE);
		btnLimparCartao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				cartaoSelecionado = null;
				atualizaCamposTexto();
			}
		});
		formToolkit.adapt(btnLimparCartao, true, true);
		btnLimparCartao.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblCliente = new Label(compositeFiltro, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");

		txtCliente = new Text(compositeFiltro, SWT.BORDER);
		GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// Sets a preferred width of 48 pixels, so a long company name does not set the column's
		// width. Grabbing still lets the field fill the spare space.
		gdTxtCliente.widthHint = 48;
		txtCliente.setLayoutData(gdTxtCliente);
		txtCliente.setEnabled(false);
		formToolkit.adapt(txtCliente, true, true);

		Button btnSelecionalCliente = new Button(compositeFiltro, SWT.NONE);
		btnSelecionalCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				cliente = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				atualizaCamposTexto();
			}
		});
		btnSelecionalCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionalCliente, true, true);

		Button btnLimparCliente = new Button(compositeFiltro, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				cliente = null;
				atualizaCamposTexto();
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCliente, true, true);

		Label lblResponsvel = new Label(compositeFiltro, SWT.NONE);
		lblResponsvel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblResponsvel, true, true);
		lblResponsvel.setText("Respons\u00E1vel");

		txtResponsavel = new Text(compositeFiltro, SWT.BORDER);
		txtResponsavel.setEnabled(false);
		txtResponsavel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtResponsavel, true, true);

		Button btnResponsavel = new Button(compositeFiltro, SWT.NONE);
		btnResponsavel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				responsavel = DialogHelper.openUsuarioSelecionDialog();
				atualizaCamposTexto();
			}
		});
		formToolkit.adapt(btnResponsavel, true, true);
		btnResponsavel.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparResponsavel = new Button(compositeFiltro, SWT.NONE);
		btnLimparResponsavel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				responsavel = null;
				atualizaCamposTexto();
			}
		});
		formToolkit.adapt(btnLimparResponsavel, true, true);
		btnLimparResponsavel.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnAgrupamento = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnAgrupamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnAgrupamento);
		sctnAgrupamento.setText("Agrupamento");

		Composite compositeAgrupamento = formToolkit.createComposite(sctnAgrupamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeAgrupamento);
		sctnAgrupamento.setClient(compositeAgrupamento);
		compositeAgrupamento.setLayout(new GridLayout(1, false));

		// READ_ONLY stops free typing, so the selection can only be one of the four codes in
		// listaAgrupamentos.
		cvAgrupamento = new ComboViewer(compositeAgrupamento, SWT.READ_ONLY);
		Combo comboAgrupamento = cvAgrupamento.getCombo();
		cvAgrupamento.setContentProvider(ArrayContentProvider.getInstance());
		cvAgrupamento.setInput(listaAgrupamentos);
		cvAgrupamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element)
			{
				// Codes are compared case-insensitively. "S" and any other value fall through to
				// "Sem agrupamento".
				if (element.toString().equalsIgnoreCase("CL"))
					return "Cliente";
				else if (element.toString().equalsIgnoreCase("CA"))
					return "Mesa/Cartão";
				else if (element.toString().equalsIgnoreCase("CO"))
					return "Conta";
				else
					return "Sem agrupamento";
			}
		});

		comboAgrupamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboAgrupamento);
		// Preselects index 0, "S". An untouched combo therefore yields "S" in okPressed rather
		// than an empty selection.
		comboAgrupamento.select(0);

		return area;
	}

	/**
	 * Rewrites all five filter fields from the current objects on every call, so one call after
	 * any change keeps the whole form in step. Each field is checked for disposal first, and a
	 * null object clears its field. The account field is rewritten too, which replaces any typed
	 * text with the selected account's id, or with "" when none is selected.
	 */
	private void atualizaCamposTexto()
	{
		if (!txtCliente.isDisposed())
			if (cliente != null)
				txtCliente.setText(cliente.getRazaoSocial());
			else
				txtCliente.setText("");

		if (!txtMesa.isDisposed())
			if (mesaSelecionada != null)
				txtMesa.setText(mesaSelecionada.getDescricao());
			else
				txtMesa.setText("");

		if (!txtCartao.isDisposed())
			if (cartaoSelecionado != null)
				txtCartao.setText(cartaoSelecionado.getDescricaoCartao());
			else
				txtCartao.setText("");

		if (!txtResponsavel.isDisposed())
			if (responsavel != null)
				txtResponsavel.setText(responsavel.getNome());
			else
				txtResponsavel.setText("");
		
		if (!txtNumeroConta.isDisposed())
			if (contaSelecionada != null)
				txtNumeroConta.setText(contaSelecionada.getId().toString());
			else
				txtNumeroConta.setText("");
	}

	@Override
	protected void okPressed()
	{
		// The combo's input holds only Strings, so the selected element is cast to String. With
		// the preselection in place this gives "S", "CL", "CA" or "CO".
		agrupamento = (String) SelectionHelper.getObject(cvAgrupamento.getSelection());
		// The widgets must be read before super.okPressed, because that call closes the dialog and
		// disposes them. After closing, callers read the copied fields through the getters.
		dataFinal = dtFinal.getValue();
		dataInicial = dtInicial.getValue();

		super.okPressed();
	}

	@Override
	protected Point getInitialSize()
	{
		// A fixed initial size of 450 by 500 pixels, which is independent of the content's
		// preferred size.
		return new Point(450, 500);
	}

	@Override
	public String getTitleDialog()
	{
		return "Cancelamento de itens de conta de cliente";
	}

	@Override
	public String getMessageDialog()
	{
		// The dialog shows an empty message and no image. It supplies only a title.
		return "";
	}

	@Override
	public Image getImageDialog()
	{
		return null;
	}

	/**
	 * Can be read after the dialog closes, because it holds a domain object rather than a widget
	 * value. A value set before opening is cleared by createDialogArea.
	 */
	public ClienteFornecedor getCliente()
	{
		return cliente;
	}

	public void setCliente(ClienteFornecedor cliente)
	{
		this.cliente = cliente;
	}

	public Mesa getMesaSelecionada()
	{
		return mesaSelecionada;
	}

	public void setMesaSelecionada(Mesa mesaSelecionada)
	{
		this.mesaSelecionada = mesaSelecionada;
	}

	public CartaoConsumo getCartaoSelecionado()
	{
		return cartaoSelecionado;
	}

	public void setCartaoSelecionado(CartaoConsumo cartaoSelecionado)
	{
		this.cartaoSelecionado = cartaoSelecionado;
	}
	
	

	/**
	 * Holds the account found by the last successful focus-loss lookup. It is null after a failed
	 * lookup or when no account was chosen.
	 */
	public ContaGourmet getContaSelecionada()
    {
    	return contaSelecionada;
    }

	
	public void setContaSelecionada(ContaGourmet contaSelecionada)
    {
    	this.contaSelecionada = contaSelecionada;
    }

	/**
	 * Null until OK has been pressed, because only okPressed copies the picker's value here.
	 */
	public Date getDataInicial()
	{
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial)
	{
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal()
	{
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal)
	{
		this.dataFinal = dataFinal;
	}

	/**
	 * After OK this holds one of the codes in listaAgrupamentos, "S" when the user left the
	 * preselection.
	 */
	public String getAgrupamento()
	{
		return agrupamento;
	}

	public void setAgrupamento(String agrupamento)
	{
		this.agrupamento = agrupamento;
	}
	
	

	/**
	 * Returns the picker widget itself. It belongs to the dialog's shell and is usable only while
	 * the dialog is open.
	 */
	public DateChooserComboAdapter getDtInicial()
    {
    	return dtInicial;
    }

	
	/**
	 * A widget assigned here before opening is replaced when createDialogArea builds a new picker.
	 */
	public void setDtInicial(DateChooserComboAdapter dtInicial)
    {
    	this.dtInicial = dtInicial;
    }

	
	public DateChooserComboAdapter getDtFinal()
    {
    	return dtFinal;
    }

	
	public void setDtFinal(DateChooserComboAdapter dtFinal)
    {
    	this.dtFinal = dtFinal;
    }

	/**
	 * Holds the user returned by the user selection dialog, or null after the clear button is
	 * pressed.
	 */
	public Usuario getResponsavel()
	{
		return responsavel;
	}

	public void setResponsavel(Usuario responsavel)
	{
		this.responsavel = responsavel;
	}
}
