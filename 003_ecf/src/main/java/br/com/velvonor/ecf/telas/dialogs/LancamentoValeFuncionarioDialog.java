/*
 * Dialog that records an employee advance (a Vale) held inside a ValeService, showing its
 * employee, account, date, value and note through JFace data binding. Each constructor picks the
 * Vale to edit: a new one with the company's default account, the service's Vale tied to a given
 * employee, or an existing Vale filled in with the default account if it has none.
 * createDialogArea builds the form, locks it when the Vale already has an id, then binds it; the
 * two selection buttons change the Vale and rebuild the bindings. okPressed runs checks in a fixed
 * order, saves through the service, notifies, and offers to print a receipt.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowValeFuncionarioCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.FuncionarioService;
import br.com.velvonor.ecf.aplicacao.services.ValeService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

public class LancamentoValeFuncionarioDialog extends VelvonorDialog {

	/**
	 * Holds the context built by the most recent initDataBindings call, which each selection
	 * button repeats.
	 */
	DataBindingContext bindingContext;
	private ValeService valeService = new ValeService();
	private FuncionarioService funcionarioService = new FuncionarioService();
	private Text txtDataLancamento;
	private Text txtFuncionario;
	private MoneyTextField txtValor;
	private Button btnSelecionar;
	private static Logger log = Logger.getLogger( LancamentoValeFuncionarioDialog.class );
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Label lblObservao;
	private Text txtObservacao;
	private Label lblConta;
	private Text txtConta;
	private Button btnSelecionarConta;
	private DateChooserComboAdapter dateChooserDataLancamento;
	
	/**
	 * Field initializers run before constructor bodies, so the logged-in company's preferences are
	 * already loaded when the constructors read the default account.
	 */
	Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();

	/**
	 * Only when the service holds no Vale is a new one created and given the preferred default
	 * account.
	 */
	public LancamentoValeFuncionarioDialog() {
		if ( valeService.getVale() == null ) {
			valeService.setVale( new Vale() );
			valeService.getVale().setContaVale( prefs.getContaPadraoValeFuncioanrio() );
		}
	}
	
	/**
	 * Sets the employee on whatever Vale the service holds, new or not; unlike the no-argument
	 * constructor it leaves the account as that Vale has it.
	 */
	public LancamentoValeFuncionarioDialog( Funcionario funcionario ) {
		if ( valeService.getVale() == null ) {
			valeService.setVale( new Vale() );
		}
		
		valeService.getVale().setFuncionario( funcionario );
	}
	
	/**
	 * The caller's Vale object is used directly, so filling in the default account changes that
	 * object too.
	 */
	public LancamentoValeFuncionarioDialog( Vale vale ) {
		
		if ( vale.getContaVale() == null ) {
			vale.setContaVale( prefs.getContaPadraoValeFuncioanrio() );
		}
		
		valeService.setVale( vale );
	}

	@Override
	protected Control createDialogArea( Composite parent ) {
		Composite compositeVale = ( Composite ) super.createDialogArea( parent );
		// Four columns: a right-aligned label, a field spanning two columns, and a search button;
		// empty labels further down fill cells so rows line up.
		compositeVale.setLayout( new GridLayout( 4, false ) );
		formToolkit.paintBordersFor( compositeVale );

		Label lblFuncionario = new Label( compositeVale, SWT.NONE );
		lblFuncionario.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false, 1, 1 ) );
		lblFuncionario.setText( "Funcionário" );

		txtFuncionario = new Text( compositeVale, SWT.BORDER );
		txtFuncionario.setEditable( false );
		txtFuncionario.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, false, false, 2, 1 ) );
		
		btnSelecionar = new Button( compositeVale, SWT.NONE );
		btnSelecionar.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e ) {
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				// A refused employee leaves the Vale untouched and keeps the error shown until a
				// valid one is chosen.
				if( !funcionarioService.isFuncionarioReceberVale( funcionario ) ) {
					setErrorMessage( "O funcionário selecionado não está autorizado receber vale!");
					return;
				}
				
				valeService.getVale().setFuncionario( funcionario );
				setErrorMessage( null );
				// Pojo observables do not notice changes made to plain objects, so the bindings
				// are rebuilt to refresh txtFuncionario from funcionario.codigoNome.
				initDataBindings();
			}
		} );
		formToolkit.adapt( btnSelecionar, true, true );
		btnSelecionar.setImage( ImageEnum.ICONE_BUSCAR.getImage() );
		
		lblConta = new Label(compositeVale, SWT.NONE);
		lblConta.setLayoutData( new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1) );
		formToolkit.adapt(lblConta, true, true);
		lblConta.setText("Conta");
		
		txtConta = new Text(compositeVale, SWT.BORDER);
		txtConta.setEnabled(false);
		txtConta.setLayoutData( new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1) );
		formToolkit.adapt(txtConta, true, true);
				
		btnSelecionarConta = new Button(compositeVale, SWT.NONE);
		btnSelecionarConta.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The account selection dialog opens once; a cancelled selection keeps the current
				// account.
				Vale selecao = new Vale();
				selecao.setContaVale( DialogHelper.openContaSelectionDialog() );
				if( selecao.getContaVale() != null ) {
					valeService.getVale().setContaVale( selecao.getContaVale() );
					// The account text is written directly and then rebound from
					// contaVale.codigoDescricao.
					txtConta.setText( valeService.getVale().getContaVale().getCodigoDescricao() );
					initDataBindings();
				}
			}
		});
		btnSelecionarConta.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(btnSelecionarConta, true, true);
		btnSelecionarConta.setImage( ImageEnum.ICONE_BUSCAR.getImage());

		Label lblDataLanamento = new Label( compositeVale, SWT.NONE );
		lblDataLanamento.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false, 1, 1 ) );
		lblDataLanamento.setText( "Data lançamento" );

		dateChooserDataLancamento = new DateChooserComboAdapter( compositeVale, SWT.BORDER );
		txtDataLancamento = dateChooserDataLancamento.getControl();

		GridData gd_text = new GridData( SWT.LEFT, SWT.CENTER, false, false, 2, 1 );
		gd_text.widthHint = 100;
		txtDataLancamento.setLayoutData( gd_text );
		// The date chooser starts from the Vale's date before any binding exists.
		dateChooserDataLancamento.setValue( valeService.getVale().getDataVale() );
		
		new Label( compositeVale, SWT.NONE );
		new Label( compositeVale, SWT.NONE );


		Label lblValor = new Label( compositeVale, SWT.NONE );
		lblValor.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false, 1, 1 ) );
		lblValor.setText( "Valor" );

		txtValor = new MoneyTextField( compositeVale, SWT.BORDER );
		GridData gd_moneyTextField = new GridData( SWT.LEFT, SWT.CENTER, false, false, 1, 1 );
		gd_moneyTextField.widthHint = 100;
		txtValor.setLayoutData( gd_moneyTextField );
		txtValor.forceFocus();


		new Label( compositeVale, SWT.NONE );
		new Label( compositeVale, SWT.NONE );

		lblObservao = new Label(compositeVale, SWT.NONE);
		lblObservao.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false, 1, 1 ) );
		formToolkit.adapt(lblObservao, true, true);
		lblObservao.setText("Observação");
		
		txtObservacao = new Text(compositeVale, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		GridData gdTxtObservacao = new GridData( SWT.FILL, SWT.CENTER, false, false, 3, 2 );
		gdTxtObservacao.widthHint = 316;
		gdTxtObservacao.heightHint = 52;
		txtObservacao.setLayoutData(gdTxtObservacao);
		formToolkit.adapt(txtObservacao, true, true);

		new Label( compositeVale, SWT.NONE );
		// A Vale with an id is treated as already saved, so every input and both buttons are
		// locked.
		editableValue( valeService.getVale().getId() == null );

		// Bindings are created last, after every bound widget exists.
		bindingContext = initDataBindings();

		return compositeVale;
	}

	/**
	 * Returns its argument so okPressed can reapply the lock and test it in one call.
	 */
	private boolean editableValue( boolean editavel ) {
		btnSelecionar.setEnabled( editavel );
		txtDataLancamento.setEditable( editavel );
		dateChooserDataLancamento.setEditable( editavel );
		txtValor.setEditable( editavel );
		btnSelecionarConta.setEnabled( editavel );
		txtObservacao.setEditable( editavel );
		
		return editavel;
	}

	@Override
	protected Point getInitialSize() {
		return new Point( 500, 369 );
	}

	@Override
	protected void okPressed() {

		// A saved Vale (non-null id) cannot be posted again; the dialog stays open with an error.
		if( !editableValue( valeService.getVale().getId() == null ) ) {
			setErrorMessage( "Não é possível editar vales!" );
			return;
		}

		try {
			
			// If the cashier stays closed, the method stops without a message of its own and the
			// dialog stays open.
			if( !CaixaHelper.abrirCaixa( "Seu caixa esta fechado. Abra-o primeiro para depois lançar o vale" ) ) {
				return;
			}
			
			if ( !valeService.validaParametros() ) {
				return;
			}

			// compareTo returns -1, 0 or 1, so "< 1" rejects zero and negatives: 0 gives 0 and is
			// refused, 0.01 gives 1 and passes.
			if ( valeService.getVale().getValor().compareTo( BigDecimal.ZERO ) < 1 ) {
				setErrorMessage( "Informe um valor maior que 0" );
				return;
			}
			
			// The company is set before validation, so the validator sees a complete Vale.
			valeService.getVale().setEmpresa( EmpresaHelper.getEmpresaLogada() );
			
			ValidatorHelper.validar( valeService.getVale() );
			
			// Runs after validation, so the employee and value it reads have already passed the
			// checks above.
			if( limiteValeExcedido() ) {
				setErrorMessage( "O valor total dos vales excedeu o limite do funcionário." );
				return;
			}
			
			// The movement is generated with the account currently on the Vale, either the default
			// or the one picked with the account button.
			valeService.gerarMovimentacaoAndContaByVale( valeService.getVale(), valeService.getVale().getContaVale() );
			
			NotifierHelper.notifySuccess( "Vale lançado", "O vale foi salvo com sucesso!" );
			
			ShowValeFuncionarioCommand svfc = new ShowValeFuncionarioCommand( valeService.getVale() );
			int ret = MessageHelper.openQuestionCustom(
			"Escolha o formato que deseja visualizar o comprovante?",
			"Folha A4", ResourceManager.getPluginImage( "br.com.velvonor.ecf","assets/relatorio/report16.png" ),
			"Cupom", ResourceManager.getPluginImage( "br.com.velvonor.ecf","assets/impressora/impressora16.png" ), 
			"Cancelar", null );
			// A return of 1000 generates the receipt with true and 1001 with false; any other
			// value prints nothing, and the dialog still closes because the Vale is already saved.
			if ( ret == 1000 ) {
				svfc.gerarValeFuncionario(true);
			} else if ( ret == 1001 ) {
				svfc.gerarValeFuncionario(false);
			}	
			
		} catch ( ValidationException e ) {
			// Validation messages go to the dialog header and the dialog stays open for
			// correction.
			setErrorMessage( e.getMessage() );
			return;
		} catch( Exception e ) {
			// Other failures are only logged; the dialog stays open without a message.
			log.error( "Erro ao salvar o vale " + e );
			return;
		}
		// Reached only when every check and the save have succeeded.
		super.okPressed();
	}

	/**
	 * The new value is added to the employee's pending total and compared with the limit: with
	 * limit 500 and 420 pending, 100 gives 520 and is refused, while 80 gives exactly 500 and is
	 * allowed. A null limit means no limit.
	 */
	private boolean limiteValeExcedido() {
		BigDecimal limiteVale = valeService.getVale().getFuncionario().getLimiteVale();
		
		if( limiteVale == null ) {
			return false;
		}

		BigDecimal valorTotalValesPendente = valeService.getValorTotalValesPendente( valeService.getVale().getFuncionario() );
		valorTotalValesPendente = valorTotalValesPendente.add( valeService.getVale().getValor() );
		
		if( valorTotalValesPendente.compareTo( limiteVale ) > 0 ) {
			return true;
        }
		return false;
	}

	/**
	 * Configure the shell
	 * 
	 * @param newShell
	 */
	@Override
	protected void configureShell( Shell newShell ) {
		// The window title is set before the parent's configuration runs.
		newShell.setText( "Vendara :: Lançamento de Vale" );
		super.configureShell( newShell );
	}
	
	/**
	 * Binds each widget's text to a property of the service's current Vale; date and value use the
	 * helper converters in both directions, and the other bindings pass text unchanged. The
	 * argument 24 is the value of SWT.Modify, so those fields update the Vale on every edit.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtFuncionarioObserveWidget = WidgetProperties.text( SWT.NONE ).observe( txtFuncionario );
		// The nested path reads the name through the Vale's funcionario, so the binding must be
		// rebuilt when that object is replaced.
		IObservableValue<Object> funcionariocodigoNomeValeServicegetValeObserveValue = PojoProperties.value( "funcionario.codigoNome" ).observe( valeService.getVale() );
		bindingContext.bindValue( observeTextTxtFuncionarioObserveWidget, funcionariocodigoNomeValeServicegetValeObserveValue, null, null );

		IObservableValue<String> observeTextTxtDataLancamentoObserveWidget = WidgetProperties.text(24).observe( txtDataLancamento );
		IObservableValue<Object> dataValeValeServicegetValeObserveValue = PojoProperties.value( "dataVale" ).observe( valeService.getVale() );
		bindingContext.bindValue( observeTextTxtDataLancamentoObserveWidget, dataValeValeServicegetValeObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter() );

		IObservableValue<String> observeTextMoneyTextFieldObserveWidget = WidgetProperties.text( 24 ).observe( txtValor );
		IObservableValue<Object> valorValeServicegetValeObserveValue = PojoProperties.value( "valor" ).observe( valeService.getVale() );
		bindingContext.bindValue( observeTextMoneyTextFieldObserveWidget, valorValeServicegetValeObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter() );

		IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text( 24 ).observe( txtObservacao );
		IObservableValue<Object> observacaoValeServicegetValeObserveValue = PojoProperties.value( "observacao" ).observe( valeService.getVale() );
		bindingContext.bindValue( observeTextTxtObservacaoObserveWidget, observacaoValeServicegetValeObserveValue, null, null );

		// txtConta is disabled, so this binding in practice only carries the account description
		// from the Vale to the screen.
		IObservableValue<String> observeTextTxtcontaObserveWidget = WidgetProperties.text( 24 ).observe( txtConta );
		IObservableValue<Object> observacaoValeServicegetContaObserveValue = PojoProperties.value( "contaVale.codigoDescricao" ).observe( valeService.getVale() );
		bindingContext.bindValue( observeTextTxtcontaObserveWidget, observacaoValeServicegetContaObserveValue, null, null );
		
		return bindingContext;
	}

	@Override
	public String getTitleDialog() {
		return "Lançamento de Vale";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage( "movimentacaoBancaria/saldoInicial32.png" );
	}
}
