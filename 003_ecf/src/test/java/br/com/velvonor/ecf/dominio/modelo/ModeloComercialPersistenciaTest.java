/*
 * Tests that entities of this part save and read back on PostgreSQL as the screens, repositories
 * and services expect. Class setup creates the database and schemas when needed, then one
 * EntityManagerFactory that all tests share. Tests open their own EntityManager and usually read
 * through a second one after evicting the shared cache, so values come from the tables. Tests that
 * need the injector, the logged-in company or user, or preferences wrap their work in
 * ProgramaTeste.iniciar/sair and use its EntityManager. Several tests check plain domain behaviour
 * without touching the database.
 */
package br.com.velvonor.ecf.dominio.modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.ProgramaTeste;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ReflectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.BackupService;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.ChequeService;
import br.com.velvonor.ecf.aplicacao.services.ConsignacaoService;
import br.com.velvonor.ecf.aplicacao.services.MotoristaService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioCarregamentoService;
import br.com.velvonor.ecf.aplicacao.services.PainelDoGestorService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.CreditoClienteViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoCompraViewModel;
import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.natureza.NaturezaRepository;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceitaRepository;
import br.com.velvonor.ecf.dominio.modelo.moeda.MoedaRepository;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicionalRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPrecoRepository;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressaoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizzaRepository;
import br.com.velvonor.ecf.dominio.modelo.departamento.DepartamentoRepository;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricionalRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizzaProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.ItemAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.backup.Backup;
import br.com.velvonor.ecf.dominio.modelo.backup.FormaBackupEnum;
import br.com.velvonor.ecf.dominio.modelo.backup.TipoBackupEnum;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicional;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.cnae.CNAE;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contato.TipoContato;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.MotoristaRepository;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCteRepository;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.IngredienteSaborPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizzaRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizzaRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoPizzaRepository;
import br.com.velvonor.ecf.dominio.modelo.regimeTributario.RegimeTributario;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.CamposAdicionaisCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContatoAdicional;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Dependente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.equipamento.ImagemEquipamento;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.CampoHistorico;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.HistoricoClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.delivery.AdicionalItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.SaborPizzaItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.ItemDevolucaoTroca;
import br.com.velvonor.ecf.telas.editors.DevolucaoTrocaProdutoEditor;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.FormaPagamentoDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.TipoDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.Consignacao;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ItemConsignacao;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.TributacaoGeralEmpresa;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricional;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricionalExtra;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoCreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.marca.MarcaRepository;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.NotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParametrosImpostosNFSe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.LoteNfse;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.OrdemColeta;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.VolumeOrdemColeta;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.dominio.modelo.origem.OrigemRepository;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroFechamentoCaixa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.formaPagamento.ParametroFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.orcamento.ParametroOrcamento;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.PedidoCompra;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.EstadoOperacaoEquipamentoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.StatusRedeSATEnum;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedidaRepository;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;
import br.com.velvonor.ecf.dominio.modelo.versao.VersaoSistema;
import br.com.velvonor.ecf.telas.converter.StringToBigDecimalConverter;
import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;
import br.com.velvonor.emissornfse.shared.enums.TipoTributacaoEnum;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.spi.PersistenceUnitTransactionType;

import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.property.value.IValueProperty;
import org.eclipse.persistence.internal.jpa.deployment.SEPersistenceUnitInfo;
import org.eclipse.persistence.jpa.PersistenceProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Builds the persistence unit of every entity of this part on PostgreSQL, as the program does,
 * lets EclipseLink create the tables, and saves and reads back one row of each aggregate the jobs
 * rest on. Database from the system properties ecf.test.db.url, ecf.test.db.usuario and
 * ecf.test.db.senha (default: database ecf_teste of the local server, user postgres), created
 * when missing.
 */
public class ModeloComercialPersistenciaTest {

	/**
	 * These are read once when the class loads, so the system properties must be set before the
	 * run. The URL must end in /databaseName, because criarBancoESchemas splits it at the last
	 * slash.
	 */
	private static final String URL = System.getProperty("ecf.test.db.url", "jdbc:postgresql://127.0.0.1:5432/ecf_teste");
	private static final String USUARIO = System.getProperty("ecf.test.db.usuario", "postgres");
	private static final String SENHA = System.getProperty("ecf.test.db.senha", "postgres");

	/**
	 * Created in the BeforeClass step and closed in AfterClass. It stays null if setup failed
	 * before it was assigned.
	 */
	private static EntityManagerFactory factory;

	/**
	 * Members of our entities that first-commit screens bind by name (PojoProperties.value("…")): the entity, the path as
	 * the screen writes it, and for an editable member a value that saving and reopening keep (null: shown only).
	 */
	private static final Object[][] MEMBROS_LIGADOS = {
			{ ParametroProduto.class, "aliquotaCofinsPisDiferenciada", true },
			{ TributacaoGeralEmpresa.class, "aliquotaIbpt", new BigDecimal("12") },
			{ ParametroOrcamento.class, "ocultarRodapeComprovante", true },
			{ OrdemColeta.class, "produtoPredominante", "Soja em grãos" },
			{ OrdemColeta.class, "motorista.nomeCpf", null },
			{ OrdemColeta.class, "totalVolumes", null },
			{ OrdemColeta.class, "remetente.enderecoNumeroBairro", null },
			{ OrdemColeta.class, "enderecoDestinatario.enderecoNumeroBairro", null },
			{ NotaContabil.class, "transportador.enderecoSemMunicipio", null },
			{ Transportador.class, "nomeContato", "Carlos" },
			{ Transportador.class, "fax", "1133335555" },
			{ Transportador.class, "inscricaoMunicipal", "4455667" },
			{ Entregador.class, "cnh", "12345678901" },
			{ Entregador.class, "categoriaCnh", "B" },
			{ Entregador.class, "terceirizado", true },
			{ Entregador.class, "email", "entregas@exemplo.com.br" },
			{ Entregador.class, "numero", "123" },
			{ Entregador.class, "referencia", "Perto da praça" },
			{ Vale.class, "observacao", "Adiantamento" },
			{ VolumeOrdemColeta.class, "serieNotaFiscal", "1" },
			{ ParametrosImpostosNFSe.class, "issRetido", true },
			{ Empresa.class, "nomeContato", null },
			{ ParametroFechamentoCaixa.class, "modeloRelatorioMovimentacaoCaixa", null },
			{ TabelaPreco.class, "baseCalculoValorVenda", null },
			{ ParametroFormaPagamento.class, "usarReais", null },
			{ LiquidacaoProduto.class, "subdepartamento.nomeExibicao", null },
			{ ItemNotaFiscalServico.class, "codigoServico", null },
			{ ParametrosImpostosNFSe.class, "regimeTributario.descricao", null },
			{ BoletoGerado.class, "agenciaBeneficiarioFormatado", null },
			{ BoletoGerado.class, "carteiraVariacaoCarteiraFormatado", null },
			{ EstadoOperacaoEquipamentoSATEnum.class, "cor", null },
			{ StatusRedeSATEnum.class, "cor", null } };

	/**
	 * Order matters here. The database and schemas must exist before the factory connects and
	 * generates tables in them. The unit is built in code, so no persistence.xml has to be found
	 * on the class path.
	 */
	@BeforeClass
	public static void criarUnidadeDePersistencia() throws Exception {
		criarBancoESchemas();
		SEPersistenceUnitInfo unidade = new SEPersistenceUnitInfo();
		unidade.setPersistenceUnitName("gtech");
		unidade.setTransactionType(PersistenceUnitTransactionType.RESOURCE_LOCAL);
		// The root is the folder of the main classes: every @Entity of the part is in the unit.
		URL raiz = Produto.class.getProtectionDomain().getCodeSource().getLocation();
		// Classes are scanned from this root location.
		unidade.setPersistenceUnitRootUrl(raiz);
		// Unlisted classes are not excluded, so every annotated entity under the root joins the
		// unit without being named one by one.
		unidade.setExcludeUnlistedClasses(false);
		// The test's class loader serves as both the normal and the temporary loader, so the
		// entity classes EclipseLink inspects are the same ones the tests instantiate.
		unidade.setClassLoader(ModeloComercialPersistenciaTest.class.getClassLoader());
		unidade.setNewTempClassLoader(ModeloComercialPersistenciaTest.class.getClassLoader());
		Map<String, Object> propriedades = new HashMap<>();
		propriedades.put("eclipselink.target-database", "PostgreSQL");
		propriedades.put("javax.persistence.jdbc.driver", "org.postgresql.Driver");
		propriedades.put("javax.persistence.jdbc.url", URL);
		propriedades.put("javax.persistence.jdbc.user", USUARIO);
		propriedades.put("javax.persistence.jdbc.password", SENHA);
		// Every run drops and recreates the tables, so each run starts empty. Rows written by
		// tests earlier in the same run stay until the next run.
		propriedades.put("eclipselink.ddl-generation", "drop-and-create-tables");
		// The DDL goes straight to the database rather than into script files.
		propriedades.put("eclipselink.ddl-generation.output-mode", "database");
		// Weaving is off, so the entities are used as plain classes without bytecode enhancement
		// at load time.
		propriedades.put("eclipselink.weaving", "false");
		// the fixture saves only the fields the aggregates need, not all a screen requires
		propriedades.put("javax.persistence.validation.mode", "NONE");
		// Logging is limited to warnings and errors, which keeps the SQL trace out of the test
		// output.
		propriedades.put("eclipselink.logging.level", "WARNING");
		// The container-style call takes the unit description built above together with the
		// property map, which holds the connection and DDL settings.
		factory = new PersistenceProvider().createContainerEntityManagerFactory(unidade, propriedades);
	}

	/**
	 * Makes sure the target database and the schemas the entities map into exist. It connects to
	 * the server's maintenance database first, because the target may not exist yet.
	 */
	private static void criarBancoESchemas() throws Exception {
		// For a URL ending in /loja, banco is loja and the admin connection goes to /postgres on
		// the same server.
		String banco = URL.substring(URL.lastIndexOf('/') + 1);
		try (Connection admin = DriverManager.getConnection(URL.substring(0, URL.lastIndexOf('/') + 1) + "postgres", USUARIO, SENHA);
				PreparedStatement existe = admin.prepareStatement("select 1 from pg_database where datname = ?")) {
			// The name is bound as a parameter for the lookup. It cannot be bound in CREATE
			// DATABASE, which is why it is concatenated there.
			existe.setString(1, banco);
			try (ResultSet rs = existe.executeQuery()) {
				// The database is created only when pg_database has no row for it, so a second run
				// reuses the existing one.
				if (!rs.next()) {
					try (Statement st = admin.createStatement()) {
						// The name is quoted, so its case is kept as written in the URL.
						st.execute("create database \"" + banco + "\"");
					}
				}
			}
		}
		// The schemas live inside the target database, so this second connection goes to the URL
		// itself.
		try (Connection conexao = DriverManager.getConnection(URL, USUARIO, SENHA); Statement st = conexao.createStatement()) {
			// IF NOT EXISTS makes each statement harmless on a database that already has the
			// schema.
			for (String schema : new String[] { "ecf", "notafiscal", "cte", "manifesto", "catalogo" }) {
				st.execute("create schema if not exists " + schema);
			}
		}
	}

	/**
	 * The null check covers a setup that threw before the factory was assigned.
	 */
	@AfterClass
	public static void fechar() {
		if (factory != null) {
			factory.close();
		}
	}

	@Test
	public void salvaELeUmRegistroDeCadaAgregado() {
		EntityManager em = factory.createEntityManager();
		em.getTransaction().begin();

		// Rows are persisted in dependency order inside one transaction: company and role before
		// the user, and the user and client before the cash register, order and preference that
		// refer to them.
		Empresa empresa = new Empresa();
		empresa.setRazaoSocial("Mercado Teste Ltda");
		empresa.setNomeFantasia("Mercado Teste");
		empresa.setCnpj("11222333000181");
		empresa.setAtiva(true);
		em.persist(empresa);

		Papel papel = new Papel();
		papel.setDescricao("Gerente");
		em.persist(papel);

		Usuario usuario = new Usuario();
		usuario.setNome("Maria");
		usuario.setUsuario("maria");
		usuario.setSenha("segredo");
		usuario.setPapel(papel);
		usuario.setEmpresa(empresa);
		em.persist(usuario);

		ClienteFornecedor cliente = new ClienteFornecedor();
		cliente.setRazaoSocial("José da Silva");
		cliente.setNomeFantasia("José");
		cliente.setCpfCnpj("12345678909");
		cliente.setTipoRegistro("F");
		cliente.setEmpresa(empresa);
		cliente.setAtivo(true);
		em.persist(cliente);

		UnidadeMedida unidade = new UnidadeMedida();
		unidade.setSigla("UN");
		unidade.setDescricao("Unidade");
		em.persist(unidade);

		Produto produto = new Produto();
		produto.setCodigoInterno("1");
		produto.setDescricao("Arroz 5kg");
		produto.setUnidadeMedidaComercial(unidade);
		produto.setValorUnitarioComercial(new BigDecimal("25.90"));
		produto.setQuantidadeMinima(new BigDecimal("10"));
		produto.setEmpresa(empresa);
		em.persist(produto);

		Caixa caixa = new Caixa();
		caixa.setEmpresa(empresa);
		caixa.setUsuario(usuario);
		caixa.setAberto(true);
		caixa.setDataAbertura(new Date());
		caixa.setValorAbertura(new BigDecimal("100.00"));
		em.persist(caixa);

		MovimentacaoCaixa entrada = new MovimentacaoCaixa();
		entrada.setCaixa(caixa);
		// The sum query below filters on type 'E', so this row counts only if the entry constant
		// is stored as that letter. Status "V" passes the status <> 'E' test.
		entrada.setTipoMovimentacao(MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA);
		entrada.setStatus("V");
		entrada.setValor(new BigDecimal("30.00"));
		em.persist(entrada);

		Situacao situacao = new Situacao();
		situacao.setDescricao("Em separação");
		em.persist(situacao);

		Pedido pedido = new Pedido();
		pedido.setNumeroPedido(1L);
		pedido.setNome("José");
		pedido.setCliente(cliente);
		pedido.setVendedor(usuario);
		pedido.setSituacaoPedido(situacao);
		pedido.setValidade(new Date());
		pedido.setEmpresa(empresa);
		em.persist(pedido);

		Preferencia preferencia = new Preferencia();
		preferencia.setEmpresa(empresa);
		em.persist(preferencia);

		// Committing and closing leave nothing managed. The reads that follow start from a fresh
		// EntityManager.
		em.getTransaction().commit();
		em.close();

		EntityManager leitura = factory.createEntityManager();
		// Evicting the shared cache makes each find below go to the tables instead of returning
		// the cached objects.
		leitura.getEntityManagerFactory().getCache().evictAll();
		assertEquals("maria", leitura.find(Usuario.class, usuario.getId()).getUsuario());
		assertEquals("12345678909", leitura.find(ClienteFornecedor.class, cliente.getId()).getCpfCnpj());
		assertEquals("Arroz 5kg", leitura.find(Produto.class, produto.getId()).getDescricao());
		// compareTo ignores scale, so a column that returns 100.00 still matches 100.
		assertEquals(0, new BigDecimal("100").compareTo(leitura.find(Caixa.class, caixa.getId()).getValorAbertura()));
		// the cash totals (MovimentacaoCaixaRepositoryImpl) filter on the kind of movement
		assertEquals(0, new BigDecimal("30").compareTo((BigDecimal) leitura.createQuery("select func('coalesce', sum(m.valor), 0) from MovimentacaoCaixa m"
				+ " where m.tipoMovimentacao = 'E' and m.status <> 'E' and m.caixa = :caixa").setParameter("caixa", caixa).getSingleResult()));
		// The order is read back and its client compared by id, which shows the foreign key was
		// written and resolves again.
		Pedido pedidoLido = leitura.find(Pedido.class, pedido.getId());
		assertEquals(cliente.getId(), pedidoLido.getCliente().getId());
		// Only non-null is checked: the preference must come back linked to a company.
		assertNotNull(leitura.find(Preferencia.class, preferencia.getId()).getEmpresa());
		leitura.close();
	}

	@Test
	public void funcionarioVoltaComContatoCargoESalario() {
		// what FuncionarioEditor binds and shows again when the funcionário is reopened
		Funcionario funcionario = new Funcionario();
		funcionario.setNome("Ana");
		funcionario.setNumero("12");
		funcionario.setTelefone("1133334444");
		funcionario.setCelular("11999998888");
		funcionario.setEmail("ana@exemplo.com");
		funcionario.setSexo("F");
		funcionario.setCargo("Vendedora");
		funcionario.setSalario(new BigDecimal("2500"));
		funcionario.setPercentualInss(new BigDecimal("8"));
		EntityManager em = factory.createEntityManager();
		em.getTransaction().begin();
		// Only the employee is persisted, in its own transaction, so no other rows are involved.
		em.persist(funcionario);
		em.getTransaction().commit();
		em.close();

		EntityManager leitura = factory.createEntityManager();
		leitura.getEntityManagerFactory().getCache().evictAll();
		Funcionario lido = leitura.find(Funcionario.class, funcionario.getId());
		// Salary and INSS percentage become ints, so the scale the columns return does not matter:
		// 2500.00 gives 2500. Comparing one list shows every field at once when any of them
		// differs.
		assertEquals(Arrays.asList("12", "1133334444", "11999998888", "ana@exemplo.com", "F", "Vendedora", 2500, 8), Arrays.asList(lido.getNumero(),
				lido.getTelefone(), lido.getCelular(), lido.getEmail(), lido.getSexo(), lido.getCargo(), lido.getSalario().intValue(),
				lido.getPercentualInss().intValue()));
		leitura.close();
	}

	@Test
	public void compromissoNovoFicaPendenteNaAgenda() {
		EntityManager em = factory.createEntityManager();
		em.getTransaction().begin();
		Compromisso compromisso = new Compromisso();
		compromisso.setMensagem("Ligar para o fornecedor");
		compromisso.setData(new Date());
		// Only the message and date are set. The count query then shows that resolvido and lembrar
		// default to false for a new appointment.
		em.persist(compromisso);
		em.getTransaction().commit();
		// the agenda of the day and the reminders (CompromissoRepositoryImpl) list what is not resolved
		assertEquals(1L, em.createQuery("select count(c) from Compromisso c where c.resolvido = false and c.lembrar = false and c.id = :id")
				.setParameter("id", compromisso.getId()).getSingleResult());
		// CompromissosView cuts the id of the selected row out of the selection's text
		String selecao = Collections.singletonList(compromisso).toString();
		// The id is cut from between the first "id=" and the first comma of the list's text. This
		// holds only while the entity's toString prints id= before any other comma.
		assertEquals(compromisso.getId().toString(), selecao.substring(selecao.indexOf("id=") + 3, selecao.indexOf(",")));
		em.close();
	}

	@Test
	public void compromissoDeHojeFicaVermelhoSoDepoisDaHora() {
		// CompromissosView paints each row with getColor(); the day is read back without its time
		Display.getDefault();
		// The date is one minute ahead and one minute behind the current time. Each is split into
		// a day with zeroed hours plus an hour value, the same way the screen stores them.
		Date daquiAUmMinuto = new Date(System.currentTimeMillis() + 60_000);
		Date haUmMinuto = new Date(System.currentTimeMillis() - 60_000);
		Compromisso compromisso = new Compromisso();
		compromisso.setData(DateHelper.zerarHoras(daquiAUmMinuto));
		compromisso.setHora(daquiAUmMinuto);
		// The appointment's hour is still ahead, so the row is painted black.
		assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK), compromisso.getColor());
		compromisso.setData(DateHelper.zerarHoras(haUmMinuto));
		compromisso.setHora(haUmMinuto);
		// The hour has passed on the same day, so the row turns red.
		assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_RED), compromisso.getColor());
	}

	@Test
	public void produtoDevolvidoSemEstoqueNaoBloqueiaATroca() throws Exception {
		ProgramaTeste.iniciar();
		try {
			// This switches on the logged company's insufficient-stock check. The finally block
			// switches it off again before the program is stopped, so later tests see it off.
			PreferenciaHelper.getPreferenciaEmpresaLogada().setValidarEstoqueInsuficiente(true);
			Produto produto = new Produto();
			// The minimum quantity is zero and the item goes back into stock (devolucao true). The
			// validation must accept the exchange rather than count this quantity against stock.
			produto.setQuantidadeMinima(BigDecimal.ZERO);
			ItemDevolucaoTroca devolvido = new ItemDevolucaoTroca();
			devolvido.setProduto(produto);
			devolvido.setQuantidade(BigDecimal.ONE);
			devolvido.setDevolucao(true);
			DevolucaoTrocaProduto devolucao = new DevolucaoTrocaProduto();
			devolucao.getProdutosDevolucao().add(devolvido);
			assertTrue(DevolucaoTrocaProdutoEditor.validarQuantidadeEstoque(devolucao));
		} finally {
			PreferenciaHelper.getPreferenciaEmpresaLogada().setValidarEstoqueInsuficiente(false);
			ProgramaTeste.sair();
		}
	}

	@Test
	public void devolucaoComValeParaClienteSemCredito() {
		EntityManager em = factory.createEntityManager();
		em.getTransaction().begin();
		ClienteFornecedor cliente = new ClienteFornecedor();
		cliente.setRazaoSocial("Ana Souza");
		cliente.setCpfCnpj("98765432100");
		cliente.setTipoRegistro("F");
		// The client is persisted first, because the return and the credit record both point at
		// it.
		em.persist(cliente);
		DevolucaoTrocaProduto devolucao = new DevolucaoTrocaProduto();
		devolucao.setCliente(cliente);
		devolucao.setNumeroDocumento("4521");
		devolucao.setTipoDocumento(TipoDocumentoEnum.NFC);
		em.persist(devolucao);
		// the vale of the troco, with the credit record made for the client's first credit (gerarValeCompras)
		MovimentacaoCreditoEntrada vale = new MovimentacaoCreditoEntrada();
		vale.setValor(new BigDecimal("12.50"));
		vale.setDevolucaoTrocaProduto(devolucao);
		// Only the vale is persisted afterwards. The read-back below shows that the credit record
		// built for the client is stored along with it.
		vale.setCreditoCliente(new CreditoClienteViewModel().createCreditoCliente(cliente));
		em.persist(vale);
		em.getTransaction().commit();
		em.close();

		EntityManager leitura = factory.createEntityManager();
		leitura.getEntityManagerFactory().getCache().evictAll();
		// The check follows vale, then credit, then client, then id, which proves every link in
		// that chain was written.
		assertEquals(cliente.getId(), leitura.find(MovimentacaoCreditoEntrada.class, vale.getId()).getCreditoCliente().getClienteFornecedor().getId());
		DevolucaoTrocaProduto lida = leitura.find(DevolucaoTrocaProduto.class, devolucao.getId());
		// The number and enum type are compared as one list, so a wrong enum mapping shows next to
		// the number.
		assertEquals(Arrays.asList("4521", TipoDocumentoEnum.NFC), Arrays.asList(lida.getNumeroDocumento(), lida.getTipoDocumento()));
		leitura.close();
	}

	@Test
	public void parametroDeProdutoSemAliquotaIcmsTemAliquotaZero() {
		// ParametrosProdutoView's "Ali. ICMS" column reads getAliquotaIcms().toString(): a parameter saved with the rate
		// never typed, and one whose rate field the editor's binding emptied
		ParametroProduto naoDigitada = new ParametroProduto();
		ParametroProduto apagada = new ParametroProduto();
		// The two-decimal converter turns the emptied field into whatever a blank rate becomes.
		// That value is then stored as it is.
		apagada.setAliquotaIcms(new StringToBigDecimalConverter(2).convert(""));
		EntityManager em = factory.createEntityManager();
		em.getTransaction().begin();
		em.persist(naoDigitada);
		em.persist(apagada);
		em.getTransaction().commit();
		em.close();

		EntityManager leitura = factory.createEntityManager();
		leitura.getEntityManagerFactory().getCache().evictAll();
		for (ParametroProduto parametro : Arrays.asList(naoDigitada, apagada)) {
			// compareTo(null) would throw, so both parameters must come back with a non-null rate
			// numerically equal to zero.
			assertEquals(0, BigDecimal.ZERO.compareTo(leitura.find(ParametroProduto.class, parametro.getId()).getAliquotaIcms()));
		}
		leitura.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void membrosQueAsTelasLigamExistemEVoltamDoBanco() throws Exception {
		// an unknown name shows empty and drops what is typed, without a word; resolved from the class, it is refused
		for (Object[] membro : MEMBROS_LIGADOS) {
			// The property is resolved for every row before the null check, so display-only paths
			// are also checked to exist on the class.
			IValueProperty<Object, Object> propriedade = PojoProperties.value((Class<?>) membro[0], (String) membro[1]);
			// A null value marks a member that is only shown, so there is nothing to save for it.
			if (membro[2] == null) {
				continue;
			}
			// Each listed class needs a public no-argument constructor for this line.
			Object entidade = ((Class<?>) membro[0]).getDeclaredConstructor().newInstance();
			// The value is written through the same bound property a screen uses, not through a
			// typed setter.
			propriedade.setValue(entidade, membro[2]);
			EntityManager em = factory.createEntityManager();
			em.getTransaction().begin();
			em.persist(entidade);
			em.getTransaction().commit();
			em.close();

			EntityManager leitura = factory.createEntityManager();
			leitura.getEntityManagerFactory().getCache().evictAll();
			// PersistenceUnitUtil supplies the id whatever its type or field name.
			Object lida = leitura.find(entidade.getClass(), factory.getPersistenceUnitUtil().getIdentifier(entidade));
			// The member path is the failure message. The comparison uses equals, which for a
			// BigDecimal also requires the scale that was set, so 12 must not come back as 12.00.
			assertEquals(membro[1].toString(), membro[2], propriedade.getValue(lida));
			leitura.close();
		}
	}

	@Test
	public void cadastrosGuardamQuemEQuandoCadastrou() throws Exception {
		// the editors show log.dataCadastro / log.usuarioCadastro, stamped on save by TransactionInterceptor.atualizarLog
		EntityManager em = factory.createEntityManager();
		em.getTransaction().begin();
		Empresa empresa = new Empresa();
		em.persist(empresa);
		Usuario usuario = new Usuario();
		usuario.setEmpresa(empresa);
		usuario.setNome("João");
		usuario.setUsuario("joao");
		usuario.setSenha("segredo");
		em.persist(usuario);
		// The logged user is set before the logs are stamped. It is set back to null after the
		// commit, so later tests in this class run with no user.
		UsuarioHelper.init(usuario);
		Date agora = new Date();
		ClienteFornecedor cliente = new ClienteFornecedor();
		List<Object> cadastros = Arrays.asList(new AdicionalProduto(), cliente, new PromocaoProduto(), new VersaoSistema(),
				new Natureza(), new Origem(), new Departamento(), new UnidadeMedida(), new Marca(), new Entregador(), new LiquidacaoProduto());
		for (Object cadastro : cadastros) {
			// Each entity's log is stamped with the same instant and the logged user before it is
			// persisted.
			UsuarioHelper.setLog(cadastro, agora);
			em.persist(cadastro);
		}
		em.getTransaction().commit();
		UsuarioHelper.init(null);
		em.close();

		EntityManager leitura = factory.createEntityManager();
		leitura.getEntityManagerFactory().getCache().evictAll();
		for (Object cadastro : cadastros) {
			// The log is read by field name on a freshly loaded copy. This requires every listed
			// class to have fields named id and log.
			Log log = (Log) ReflectionHelper.getValue(leitura.find(cadastro.getClass(), ReflectionHelper.getValue(cadastro, "id")), "log");
			// Millisecond values are compared rather than Date objects, so a timestamp type coming
			// back from the database does not break equals. The column still has to keep the
			// milliseconds.
			assertEquals(cadastro.getClass().getSimpleName(), Arrays.asList(agora.getTime(), usuario.getId()),
					Arrays.asList(log.getDataCadastro().getTime(), log.getUsuarioCadastro().getId()));
		}
		// ClienteFornecedorEditor.init keeps one historico per field, dated by the cliente's log
		assertEquals(agora, new HistoricoClienteFornecedor(leitura.find(ClienteFornecedor.class, cliente.getId()), CampoHistorico.NOME).getDataAlteracao());
		leitura.close();
	}

	@Test
	public void desativarDeixaORegistroInativo() {
		// "Desativar" of the view models calls remove(); the Reativar views list the rows left inactive
		Transportador transportador = new Transportador();
		Veiculo veiculo = new Veiculo();
		// The vehicle is persisted and removed only through the carrier. It is listed among the
		// rows to check so that the carrier's removal is seen to reach it.
		transportador.adicionarVeiculo(veiculo);
		List<Object> registros = Arrays.asList(new ClienteFornecedor(), new Entregador(), new Funcionario(), transportador, new EspecieVolume(),
				new InformacaoNutricional());
		List<Object> linhas = new ArrayList<Object>(registros);
		linhas.add(veiculo);
		EntityManager em = factory.createEntityManager();
		em.getTransaction().begin();
		registros.forEach(em::persist);
		em.getTransaction().commit();
		// Persist and remove run in separate transactions, so the removal acts on rows that are
		// already committed.
		em.getTransaction().begin();
		registros.forEach(em::remove);
		em.getTransaction().commit();
		// Each class's simple name serves as its table name. Carrier's flag column is named ativa;
		// every other table here uses ativo.
		for (Object registro : linhas) {
			String tabela = registro.getClass().getSimpleName();
			// A single false means the row is still there after remove(), now marked inactive
			// rather than deleted.
			assertEquals(tabela, Collections.singletonList(false), em.createNativeQuery("select " + (registro == transportador ? "ativa" : "ativo")
					+ " from " + tabela + " where id = ?").setParameter(1, ReflectionHelper.getValue(registro, "id")).getResultList());
		}
		em.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void desativarGuardaORegistroInativo() throws Exception {
		// "Desativar" of these cadastros reaches their repository's delete; the Reativar views list the rows left inactive, with their own lists
		ProgramaTeste.iniciar();
		try {
			TabelaPreco tabela = new TabelaPreco();
			// The price table is linked to the logged user through a join table. The counts
			// further down check that this link survives.
			tabela.getUsuarios().add(UsuarioHelper.getUsuarioLogado());
			Departamento departamento = new Departamento();
			AdicionalProdutoControle controle = new AdicionalProdutoControle();
			controle.setDepartamento(departamento);
			// Both sides of each parent–child link are set, so the children are saved with their
			// parent and later counted under its id.
			departamento.adicionarAdicionais(controle);
			InformacaoNutricional informacao = new InformacaoNutricional();
			InformacaoNutricionalExtra extra = new InformacaoNutricionalExtra();
			extra.setInformacaoNutricional(informacao);
			informacao.getInformacoesExtras().add(extra);
			SaborPizza sabor = new SaborPizza();
			IngredienteSaborPizza ingrediente = new IngredienteSaborPizza();
			ingrediente.setSaborPizza(sabor);
			sabor.getIngredientes().add(ingrediente);
			VeiculoCte veiculo = new VeiculoCte();
			VeiculoCte reboque = new VeiculoCte();
			// The trailer is linked to the vehicle only through its list. It is persisted on its
			// own below, before the keys.
			veiculo.getVeiculosVinculado().add(reboque);
			Produto produto = new Produto();
			produto.setCodigoInterno("9049");
			produto.setDescricao("Pizza grande");
			produto.setQuantidadeMinima(BigDecimal.ONE);
			produto.setValorUnitarioComercial(BigDecimal.TEN);
			ProdutoFornecedor fornecedor = new ProdutoFornecedor();
			fornecedor.setProduto(produto);
			produto.setFornecedores(new ArrayList<>(Arrays.asList(fornecedor)));
			// A LinkedHashMap keeps insertion order, so entities are persisted and deactivated in
			// the order listed, each paired with the repository class the injector provides for
			// it.
			Map<Object, Class<?>> registros = new LinkedHashMap<>();
			registros.put(new Natureza(), NaturezaRepository.class);
			registros.put(new GrupoDespesaReceita(), GrupoDespesaReceitaRepository.class);
			registros.put(new Moeda(), MoedaRepository.class);
			registros.put(new CampoAdicional(), CampoAdicionalRepository.class);
			registros.put(tabela, TabelaPrecoRepository.class);
			registros.put(new GrupoImpressao(), GrupoImpressaoRepository.class);
			registros.put(new BordaPizza(), BordaPizzaRepository.class);
			registros.put(departamento, DepartamentoRepository.class);
			registros.put(new AdicionalProduto(), AdicionalProdutoRepository.class);
			registros.put(informacao, InformacaoNutricionalRepository.class);
			registros.put(new Marca(), MarcaRepository.class);
			registros.put(new Origem(), OrigemRepository.class);
			registros.put(new UnidadeMedida(), UnidadeMedidaRepository.class);
			registros.put(new TamanhoPizza(), TamanhoPizzaRepository.class);
			registros.put(new TipoPizza(), TipoPizzaRepository.class);
			registros.put(sabor, SaborPizzaRepository.class);
			Motorista motorista = new Motorista();
			registros.put(motorista, MotoristaRepository.class);
			registros.put(veiculo, VeiculoCteRepository.class);
			registros.put(produto, ProdutoRepository.class);
			// The program's EntityManager is used here rather than one from this class's factory.
			EntityManager em = ProgramaTeste.entityManager;
			em.getTransaction().begin();
			em.persist(reboque);
			registros.keySet().forEach(em::persist);
			em.getTransaction().commit();
			// Each entity is reloaded as a managed instance and handed to its own repository's
			// delete. The query must then find exactly one row with ativo false.
			for (Map.Entry<Object, Class<?>> registro : registros.entrySet()) {
				String entidade = registro.getKey().getClass().getSimpleName();
				Object id = ReflectionHelper.getValue(registro.getKey(), "id");
				((BasicRepository<Object>) InjectorHelper.getInjector().getInstance(registro.getValue())).delete(em.find(registro.getKey().getClass(), id));
				assertEquals(entidade, Collections.singletonList(false),
						em.createQuery("select e.ativo from " + entidade + " e where e.id = :id").setParameter("id", id).getResultList());
			}
			// Reativar of the motorista service makes the row active again
			MotoristaService motoristas = new MotoristaService();
			// The service gets the managed motorista. Reactivating must set the same row's flag
			// back to true.
			motoristas.setMotorista(em.find(Motorista.class, motorista.getId()));
			motoristas.reativarRegistro();
			assertEquals(Collections.singletonList(true),
					em.createQuery("select e.ativo from Motorista e where e.id = :id").setParameter("id", motorista.getId()).getResultList());
			// the links of the join table and the rows of their own lists stay with them
			assertEquals(Collections.nCopies(6, 1L), em.createNativeQuery("select count(*) from tabelapreco_usuario where tabelapreco_id = ?1 union all "
					+ "select count(*) from adicionalprodutocontrole where departamento_id = ?2 union all "
					+ "select count(*) from informacaonutricionalextra where informacaonutricional_id = ?3 union all "
					+ "select count(*) from ingredientesaborpizza where saborpizza_id = ?4 union all "
					+ "select count(*) from cte.veiculo_vinculado where veiculo_id = ?5 union all "
					+ "select count(*) from produtofornecedor where produto_id = ?6").setParameter(1, tabela.getId()).setParameter(2, departamento.getId())
					.setParameter(3, informacao.getId()).setParameter(4, sabor.getId()).setParameter(5, veiculo.getId()).setParameter(6, produto.getId())
					.getResultList());
			// F11 of the product editor: a pizza keeps its sabor, and a kit's product its kit (still active) with the items
			Produto pizza = new Produto();
			Produto produtoKit = new Produto();
			for (Produto novo : Arrays.asList(pizza, produtoKit)) {
				// Each product gets its own internal code and description. Both get a minimum
				// quantity and a unit value.
				novo.setCodigoInterno(novo == pizza ? "9050" : "9051");
				novo.setDescricao(novo == pizza ? "Pizza média" : "Kit festa");
				novo.setQuantidadeMinima(BigDecimal.ONE);
				novo.setValorUnitarioComercial(BigDecimal.TEN);
			}
			SaborPizzaProduto saborPizza = new SaborPizzaProduto();
			saborPizza.setPizza(pizza);
			saborPizza.setSabor(em.find(SaborPizza.class, sabor.getId()));
			// This relies on getPizza() returning a non-null holder for a new product.
			pizza.getPizza().adicionarSaborPizza(saborPizza);
			KitProduto kit = new KitProduto();
			ItemKitProduto itemKit = new ItemKitProduto();
			itemKit.setKitProduto(kit);
			kit.getItemKit().add(itemKit);
			produtoKit.setKitProduto(kit);
			// The kit and its product point at each other, and the item points at the kit, so
			// everything is saved by persisting the product.
			kit.setProduto(produtoKit);
			em.getTransaction().begin();
			em.persist(pizza);
			em.persist(produtoKit);
			em.getTransaction().commit();
			// Both products are reloaded and deactivated through the product repository.
			for (Produto removido : Arrays.asList(pizza, produtoKit)) {
				InjectorHelper.getInjector().getInstance(ProdutoRepository.class).delete(em.find(Produto.class, removido.getId()));
			}
			// The expected counts are: both products inactive (2), one sabor link row, one
			// sabor-product row, the kit still active (1) and its single item (1).
			assertEquals(Arrays.asList(2L, 1L, 1L, 1L, 1L), em.createNativeQuery("select count(*) from produto where id in (?1, ?2) and not ativo union all "
					+ "select count(*) from produto_saborpizzaproduto where produto_id = ?1 union all select count(*) from saborpizzaproduto where pizza_id = ?1 "
					+ "union all select count(*) from kitproduto where id = ?3 and ativo union all select count(*) from itemkitproduto where kitproduto_id = ?3")
					.setParameter(1, pizza.getId()).setParameter(2, produtoKit.getId()).setParameter(3, kit.getId()).getResultList());
			// the cliente keeps its contato, dependente, endereço, campo adicional (join table) and equipamento, which an OS refers to
			ClienteFornecedor cliente = new ClienteFornecedor();
			ContatoAdicional contato = new ContatoAdicional();
			contato.setClienteFornecedor(cliente);
			cliente.getContatosAdicionais().add(contato);
			Dependente dependente = new Dependente();
			dependente.setClienteFornecedor(cliente);
			cliente.getDependentes().add(dependente);
			Endereco endereco = new Endereco();
			endereco.setClienteFornecedor(cliente);
			cliente.getOutrosEnderecos().add(endereco);
			Equipamento equipamento = new Equipamento();
			equipamento.setClienteFornecedor(cliente);
			cliente.getEquipamentos().add(equipamento);
			ImagemEquipamento imagem = new ImagemEquipamento();
			imagem.setEquipamento(equipamento);
			equipamento.getImagemEquipamento().add(imagem);
			CampoAdicional campo = new CampoAdicional();
			// The campo is wrapped in a client value row, and campo is persisted before the
			// client.
			cliente.getCamposAdicionais().add(new CamposAdicionaisCliente(campo));
			OrdemServico ordem = new OrdemServico();
			ordem.setCliente(cliente);
			ordem.setEquipamento(equipamento);
			em.getTransaction().begin();
			em.persist(campo);
			em.persist(cliente);
			em.persist(ordem);
			em.getTransaction().commit();
			// the dialog's Salvar of a changed value keeps one value for the campo: the old row and its link go
			CamposAdicionaisCliente alterado = new CamposAdicionaisCliente(campo);
			alterado.setValor("PALMEIRAS");
			cliente.adicionarCampoAdicional(alterado);
			InjectorHelper.getInjector().getInstance(ClienteFornecedorRepository.class).saveOrUpdate(cliente);
			assertEquals(Arrays.asList("PALMEIRAS"), em.createNativeQuery("select c.valor from camposadicionaiscliente c full join "
					+ "clientefornecedor_camposadicionaiscliente j on j.camposadicionais_id = c.id where c.campoadicional_id = ?1 or j.clientefornecedor_id = ?2")
					.setParameter(1, campo.getId()).setParameter(2, cliente.getId()).getResultList());
			// The client is deactivated through its repository. The seven counts of 1 are the
			// inactive client row plus one surviving row each for contact, dependent, address,
			// equipment, equipment image and campo link.
			InjectorHelper.getInjector().getInstance(ClienteFornecedorRepository.class).delete(em.find(ClienteFornecedor.class, cliente.getId()));
			assertEquals(Collections.nCopies(7, 1L), em.createNativeQuery("select count(*) from clientefornecedor where id = ?1 and not ativo union all "
					+ "select count(*) from contatoadicional where clientefornecedor_id = ?1 union all "
					+ "select count(*) from dependente where clientefornecedor_id = ?1 union all "
					+ "select count(*) from endereco where clientefornecedor_id = ?1 union all "
					+ "select count(*) from equipamento where clientefornecedor_id = ?1 union all "
					+ "select count(*) from imagemequipamento i join equipamento e on e.id = i.equipamento_id where e.clientefornecedor_id = ?1 union all "
					+ "select count(*) from clientefornecedor_camposadicionaiscliente j join camposadicionaiscliente c on c.id = j.camposadicionais_id "
					+ "where j.clientefornecedor_id = ?1").setParameter(1, cliente.getId()).getResultList());
		} finally {
			// The program is stopped in finally, so a failing assertion does not leave it running
			// for the next test.
			ProgramaTeste.sair();
		}
	}

	@Test
	public void tirarOClienteDoVendedorNaoODesativa() {
		// "Remover vendedor" of the cliente and "Excluir" of the funcionário's clientes take the cliente out of the list and save the funcionário
		EntityManager em = factory.createEntityManager();
		em.getTransaction().begin();
		Funcionario vendedor = new Funcionario();
		em.persist(vendedor);
		ClienteFornecedor cliente = new ClienteFornecedor();
		cliente.setFuncionario(vendedor);
		em.persist(cliente);
		// The client joins the seller's list after it is persisted, inside the same transaction,
		// so both sides agree when the commit happens.
		vendedor.getClientes().add(cliente);
		em.getTransaction().commit();
		em.getTransaction().begin();
		// Both sides are cleared before the seller is merged. Exactly one row with ativo true must
		// remain for the client afterwards.
		cliente.setFuncionario(null);
		vendedor.getClientes().remove(cliente);
		em.merge(vendedor);
		em.getTransaction().commit();
		assertEquals(Collections.singletonList(true),
				em.createNativeQuery("select ativo from clientefornecedor where id = ?").setParameter(1, cliente.getId()).getResultList());
		em.close();
	}

	@Test
	public void diasSalvosHojeSaoAchadosComoHoje() throws Exception {
		// the daily backup on quit, "boletos vencendo hoje" and "cheques bons para hoje" compare these days with now
		ProgramaTeste.iniciar();
		try {
			Backup backup = new Backup();
			// Each of these days is set to the current moment. The queries must treat them as
			// today whatever time of day the test runs.
			backup.setDataBackup(new Date());
			backup.setTipoBackup(TipoBackupEnum.BANCO_DADOS);
			backup.setFormaBackup(FormaBackupEnum.AUTOMATICO);
			backup.setBackupDiario(true);
			BoletoGerado boleto = new BoletoGerado();
			boleto.setDataVencimento(new Date());
			Cheque cheque = new Cheque();
			cheque.setPreDatado(new Date());
			Cheque aCompensar = new Cheque();
			aCompensar.setPreDatado(new Date());
			// One cheque keeps its default status and the other is set to A_COMPENSAR. Both must
			// appear among today's cheques.
			aCompensar.setStatus(Cheque.StatusCheque.A_COMPENSAR);
			EntityManager em = ProgramaTeste.entityManager;
			em.getTransaction().begin();
			em.persist(backup);
			em.persist(boleto);
			em.persist(cheque);
			em.persist(aCompensar);
			em.getTransaction().commit();

			assertTrue(new BackupService().geradoBackupDiarioBanco());
			assertTrue(new BoletoGeradoService().findBoletosVencendoHojePainelView().stream()
					.anyMatch(linha -> boleto.getId().equals(((Number) linha[0]).longValue())));
			List<Object[]> chequesDeHoje = new ChequeService().findChequesBomParaHojePainelView();
			for (Cheque deHoje : Arrays.asList(cheque, aCompensar)) {
				// The status name is the failure message, which tells which cheque was missing.
				// The default cheque's status therefore has to be non-null.
				assertTrue(deHoje.getStatus().name(), chequesDeHoje.stream().anyMatch(linha -> deHoje.getId().equals(((Number) linha[0]).longValue())));
			}
		} finally {
			ProgramaTeste.sair();
		}
	}

	@Test
	public void lidosDeNovoSaoIguaisAosSalvos() throws Exception {
		// a save clears the EntityManager: first-commit screens then compare, select in combos and look up another instance of each row
		ClienteFornecedor cliente = new ClienteFornecedor();
		Produto produto = new Produto();
		produto.setCodigoInterno("2");
		produto.setDescricao("Pizza");
		produto.setQuantidadeMinima(BigDecimal.ONE);
		produto.setValorUnitarioComercial(BigDecimal.TEN);
		TabelaPreco tabela = new TabelaPreco();
		AdicionalProduto adicional = new AdicionalProduto();
		// The last two rows are built from the client, product and table earlier in the list, so
		// they are persisted after those rows.
		List<Object> salvos = Arrays.asList(cliente, produto, tabela, adicional, new Caixa(), new Estado(), new Municipio(), new TipoItem(),
				new RegimeTributario(), new CFOP(), new CNAE(), new TributacaoPorNCM(), new ChequeRecebido(), new EspecieVolume(), new UnidadeMedida(),
				new SituacaoCheque(), new TipoContato(), new TipoPizza(), new BordaPizza(), new CartaoConsumo(), new Equipamento(), new Veiculo(),
				new AtributoGrade(), new GrupoImpressao(), new Departamento(), new Natureza(), new GrupoDespesaReceita(),
				new ClienteFornecedorTabelaPreco(cliente, tabela), new ProdutoTabelaPreco(produto, tabela));
		EntityManager em = factory.createEntityManager();
		em.getTransaction().begin();
		salvos.forEach(em::persist);
		em.getTransaction().commit();
		// clear() detaches everything, so each find returns a new instance. The assertion then
		// depends on each class's equals matching a saved instance against a reloaded one.
		em.clear();
		for (Object salvo : salvos) {
			// The class name is the failure message, which points to the entity whose equals
			// failed.
			assertEquals(salvo.getClass().getSimpleName(), salvo, em.find(salvo.getClass(), ReflectionHelper.getValue(salvo, "id")));
		}
		// the adicionais dialogs pick clones of the tiles and find the one already chosen by equals
		assertEquals(adicional.clone(), em.find(AdicionalProduto.class, adicional.getId()).clone());
		em.close();
	}

	@Test
	public void adicionalDoItemDeDeliveryVoltaComOItem() {
		// DeliveryViewModel.buscarAdicionaisProdutos links the adicional by setItemitemDelivery; ItemDelivery maps adicionais by itemDelivery
		ItemDelivery item = new ItemDelivery();
		AdicionalItemDelivery adicionalItem = new AdicionalItemDelivery();
		adicionalItem.setItemitemDelivery(item);
		adicionalItem.setQuantidade(BigDecimal.ONE);
		// Only the item is persisted, so the adicional is stored through the item's list. The link
		// set just before is what ties it back on reload.
		item.adicionarAdicional(adicionalItem);
		EntityManager em = factory.createEntityManager();
		em.getTransaction().begin();
		em.persist(item);
		em.getTransaction().commit();
		// After clear() the item is reloaded, so its adicionais list comes from the rows, not from
		// the object built here.
		em.clear();
		List<AdicionalItemDelivery> adicionais = em.find(ItemDelivery.class, item.getId()).getAdicionais();
		assertEquals(1, adicionais.size());
		assertEquals(item.getId(), adicionais.get(0).getItemDelivery().getId());
		em.close();
	}

	@Test
	public void itemDoPedidoDeCompraGuardaOTotalQueCalcula() {
		// PedidoCompraViewModel, PedidoCompraEditor and the item dialog call getValorTotalCalculado(), then show and save getValorTotal()
		Produto produto = new Produto();
		produto.setValorCompra(new BigDecimal("10.00"));
		PedidoCompraViewModel viewModel = new PedidoCompraViewModel();
		viewModel.setPedidoCompra(new PedidoCompra());
		// Three units at a purchase value of 10.00 give 30.00. equals requires scale 2 as well, so
		// 30 or 30.000 would fail.
		assertEquals(new BigDecimal("30.00"), viewModel.converterProdutoItemPedidoCompra(produto, new BigDecimal("3")).getValorTotal());
	}

	@Test
	public void itemAdicionadoAoCondicionalEstaNaListaDaTabela() throws Exception {
		// ConsignacaoEditor sets getItensOrdenadoCodigoInterno() as the table's input once, then only refreshes it
		ProgramaTeste.iniciar();
		try {
			Produto produto = new Produto();
			produto.setCodigoInterno("7");
			produto.setDescricao("Camisa");
			produto.setQuantidadeMinima(BigDecimal.ONE);
			produto.setValorUnitarioComercial(BigDecimal.TEN);
			EntityManager em = ProgramaTeste.entityManager;
			em.getTransaction().begin();
			em.persist(produto);
			em.getTransaction().commit();
			ConsignacaoService service = new ConsignacaoService();
			service.setConsiganacao(new Consignacao());
			// The list is taken before the item is added. The assertion shows the service adds to
			// that same list instead of replacing it.
			List<ItemConsignacao> tabela = service.getConsiganacao().getItensOrdenadoCodigoInterno();
			ItemConsignacao item = service.adicionarItemConsignacao(produto, BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.TEN);
			assertEquals(Collections.singletonList(item), tabela);
		} finally {
			ProgramaTeste.sair();
		}
	}

	@Test
	public void servicoNovoNaoEhOutroServicoNovoDoAuxiliar() {
		// AuxiliarServicoEditor.adicionarItemAuxiliar: a brand-new item has index -1 and is appended; Cancel puts back only an item found
		AuxiliarServico auxiliar = new AuxiliarServico();
		// The list holds one new item with no id. A second new item must not equal it.
		auxiliar.getItensServico().add(new ItemAuxiliarServico());
		ItemAuxiliarServico segundo = new ItemAuxiliarServico();
		// indexOf returning -1 is the case in which the editor appends the item rather than
		// replacing one.
		assertEquals(-1, auxiliar.getItensServico().indexOf(segundo));
		assertFalse(auxiliar.getItensServico().contains(segundo));
	}

	@Test
	public void rankingDeServicosDoClienteContaOsItens() throws Exception {
		// the Dashboard do cliente's "Top 10 serviços" shows column 3 as "Qtde"
		ProgramaTeste.iniciar();
		try {
			// The NFS-e environment preference is set to match the note's environment.
			PreferenciaHelper.getPreferenciaEmpresaLogada().setAmbienteNfse(AmbienteNFSeEnum.HOMOLOGACAO);
			ClienteFornecedor cliente = new ClienteFornecedor();
			Servico servico = new Servico();
			servico.setCodigoServico(15L);
			servico.setDescricao("Instalação");
			NotaFiscalServico nota = new NotaFiscalServico();
			nota.setEmpresa(EmpresaHelper.getEmpresaLogada());
			nota.setPrestador(ProgramaTeste.emitente);
			nota.setLoteNfse(new LoteNfse());
			nota.setNumeroRps(1L);
			nota.setSerieRps("1");
			nota.setTipoTributacao(TipoTributacaoEnum.TRIBUTADO_MUNICIPIO);
			nota.setTomador(cliente);
			nota.setAmbienteEmissao(AmbienteNFSeEnum.HOMOLOGACAO);
			nota.setStatusRps(StatusNFSeRpsEnum.NORMAL);
			// Two items of the same service are added to one note, so the ranking row must count
			// 2.
			for (int i = 0; i < 2; i++) {
				ItemNotaFiscalServico item = new ItemNotaFiscalServico();
				item.setServico(servico);
				item.setNotaFiscalServico(nota);
				nota.getItensServico().add(item);
			}
			EntityManager em = ProgramaTeste.entityManager;
			em.getTransaction().begin();
			em.persist(cliente);
			em.persist(servico);
			em.persist(nota);
			em.getTransaction().commit();
			List<Object[]> ranking = InjectorHelper.getInjector().getInstance(ClienteFornecedorRepository.class)
					.getRankingServicosVendidosClienteFornecedor(DateHelper.zerarHoras(new Date()), DateHelper.ultimaHoras(new Date()), cliente);
			// Columns 1 to 3 hold the service code, description and count. Column 0 is not
			// checked. The period runs from the start to the end of today.
			assertEquals(Arrays.asList(15L, "Instalação", 2L), Arrays.asList(ranking.get(0)[1], ranking.get(0)[2], ranking.get(0)[3]));
		} finally {
			ProgramaTeste.sair();
		}
	}

	@Test
	public void totalDoCupomDoDeliverySomaItensEAdicionais() {
		// CupomFiscalViewModel.converterDeliveryEmCupom adds the items, then atualizarValorTotal sets the total the payments are checked against
		ItemCupomFiscal item = new ItemCupomFiscal();
		item.setQuantidade(new BigDecimal("2"));
		item.setValorUnitario(new BigDecimal("10.00"));
		item.setValorDesconto(new BigDecimal("0.50"));
		CupomFiscal cupom = new CupomFiscal();
		cupom.adicionarItem(item);
		Delivery delivery = new Delivery();
		delivery.setAdicionais(new BigDecimal("5.00"));
		cupom.setDelivery(delivery);
		// 2 × 10.00 − 0.50 + 5.00 in delivery extras = 24.50. equals requires that exact scale of
		// 2.
		cupom.atualizarValorTotal();
		assertEquals(new BigDecimal("24.50"), cupom.getValorTotalCupom());
	}

	@Test
	public void pagamentoDaContaGourmetDaSuaFormaAoDocumentoFiscal() {
		// ContaGourmet.getFormasPagamento hands these to the NFC-e builder, which reads getFormaPagamento().getCodigo()
		FormaPagamentoContaGourmet pagamento = new FormaPagamentoContaGourmet();
		pagamento.setForma(FormaPagamentoEnum.DINHEIRO);
		// Setting the payment-method enum alone must give the matching fiscal-document payment
		// enum.
		assertEquals(FormaPagamentoDocumentoFiscalEnum.DINHEIRO, pagamento.getFormaPagamento());
	}

	@Test
	public void pizzaDuplicadaTemSeusPropriosSabores() throws Exception {
		// DeliveryViewModel.duplicarDelivery saves clones of an earlier delivery's items; ItemDelivery maps saboresPizza by itemDelivery
		ItemDelivery pizza = new ItemDelivery();
		SaborPizzaItemDelivery sabor = new SaborPizzaItemDelivery();
		sabor.setItemDelivery(pizza);
		pizza.getSaboresPizza().add(sabor);
		ItemDelivery copia = pizza.clone();
		// The copied sabor must point back to the copy, not to the original item, so saving the
		// copy does not move the original's sabores.
		assertSame(copia, copia.getSaboresPizza().get(0).getItemDelivery());
	}

	@Test
	public void documentoFiscalAPrazoDizAPrazoPorExtenso() {
		DocumentoFiscal documento = new DocumentoFiscal();
		documento.setFormaPagamento(FormaPagamentoDocumentoEnum.APRAZO);
		// The APRAZO enum must render as this lowercase text.
		assertEquals("a prazo", documento.getFormaPagamentoExtenso());
	}

	@Test
	public void servicoDosMunicipiosDeCarregamentoAchaSeuRepositorio() throws Exception {
		// ManifestoEditor holds a MunicipioCarregamentoService, which asks the injector for MunicipioCarregamentoRepository
		ProgramaTeste.iniciar();
		try {
			// Only non-null is required, so an empty list passes. The call fails only if the
			// repository cannot be obtained or queried.
			assertNotNull(new MunicipioCarregamentoService().findAll());
		} finally {
			ProgramaTeste.sair();
		}
	}

	@Test
	public void nfceDeSaidaNormalEntregueEmDomicilioPedeOIntermediador() {
		// ConstrutorJaxbNFCe sends indIntermed only when isIdentificadorIntermediador() is true
		NotaFiscalConsumidor nfce = new NotaFiscalConsumidor();
		// Only these two values are set, and they alone must make the flag true.
		nfce.setIndPres("4");
		CFOP venda = new CFOP();
		venda.setCodigo("5102");
		nfce.setNatureza(venda);
		assertTrue(nfce.isIdentificadorIntermediador());
	}

	@Test
	public void itensDaNotaComOsMesmosCamposSaoIguais() {
		// ItemNotaFiscal.hashCode and equals are built from the same fields
		ItemNotaFiscal item = new ItemNotaFiscal();
		item.setId(5L);
		item.setQuantidade(new BigDecimal("2"));
		item.setValorUnitario(new BigDecimal("10.00"));
		ItemNotaFiscal lidoDeNovo = new ItemNotaFiscal();
		lidoDeNovo.setId(5L);
		lidoDeNovo.setQuantidade(new BigDecimal("2"));
		lidoDeNovo.setValorUnitario(new BigDecimal("10.00"));
		// Two separately built items with the same id, quantity and unit value must be equal.
		assertEquals(item, lidoDeNovo);
	}

	@Test
	public void contaBaixadaNoPeriodoEntraNoPainelDoGestor() throws Exception {
		// PainelDoGestorView lists the contas baixadas of a period; the program runs in the machine's time zone (here Mozambique's)
		TimeZone fuso = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Africa/Maputo"));
		ProgramaTeste.iniciar();
		try {
			ContaPagarReceber conta = new ContaPagarReceber();
			conta.setEmpresa(EmpresaHelper.getEmpresaLogada());
			conta.setValor(new BigDecimal("50.00"));
			EntityManager em = ProgramaTeste.entityManager;
			em.getTransaction().begin();
			em.persist(conta);
			// flush assigns the id and writes the row, so the native update in the same
			// transaction can find it.
			em.flush();
			// paid on 13/05/2024, written as the day itself: EclipseLink's calendars keep the zone the test run started in
			em.createNativeQuery("update contapagarreceber set datapagamento = '2024-05-13' where id = ?").setParameter(1, conta.getId()).executeUpdate();
			em.getTransaction().commit();
			// The day is parsed in the changed default zone, at midnight of that date. It is
			// passed as both start and end of the period, with the other two filters null.
			Date dia = new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-13");
			List<Object[]> baixadas = new PainelDoGestorService().getContasPagarReceberByFiltrosForContasBaixadasViewPainel(dia, dia, null, null);
			assertTrue(baixadas.stream().anyMatch(linha -> conta.getId().equals(((Number) linha[0]).longValue())));
		} finally {
			ProgramaTeste.sair();
			TimeZone.setDefault(fuso);
		}
	}

	@Test
	public void informacaoAdicionalDoItemDaNotaSemPreferenciaLogada() {
		// the NF-e builder reads it; like the item's other getters it must work with no company preference logged in
		ItemNotaFiscal item = new ItemNotaFiscal();
		item.setInfAdicional("Lote 42");
		// The getter must return the text that was set, with nothing logged in.
		assertEquals("Lote 42", item.getInfAdicional());
	}

	@Test
	public void creditoEmContaDeEntradaNaoEDebito() {
		// isDebito looks an origin up by the label the bank movement screens show
		assertFalse(OrigemMovimentacaoBancariaEnum.isDebito(OrigemMovimentacaoBancariaEnum.CREDITO_EM_CONTA_CREDITO.getOrigem()));
	}

	@Test
	public void pixDoValeLancadoNoBancoEntraNoSaldoDaConta() throws Exception {
		// a vale paid by PIX with "Banco" chosen: its value is credited to the bank account
		ProgramaTeste.iniciar();
		try {
			// The vale is paid by PIX into a bank account, worth 80.00.
			MovimentacaoCreditoEntrada vale = valePixNoBanco();
			new MovimentacaoCreditoEntradaViewModel().gerarMovimentacaoOutrosBanco(vale);
			// The balance sums only this vale's account, so after crediting it must be exactly
			// 80.00.
			assertEquals(0, new BigDecimal("80.00").compareTo(saldoBancario(vale)));
		} finally {
			ProgramaTeste.sair();
		}
	}

	@Test
	public void cancelarValePixLancadoNoBancoEstornaOSaldoDaConta() throws Exception {
		// cancelarValePresente of a vale paid by PIX with "Banco" chosen
		ProgramaTeste.iniciar();
		try {
			MovimentacaoCreditoEntrada vale = valePixNoBanco();
			MovimentacaoCreditoEntradaViewModel viewModel = new MovimentacaoCreditoEntradaViewModel();
			viewModel.gerarMovimentacaoOutrosBanco(vale);
			// After the same credit, cancelling must leave a net balance of zero under the balance
			// query's rules.
			viewModel.cancelarContaMovimentacaoCreditoCliente(vale);
			assertEquals(0, BigDecimal.ZERO.compareTo(saldoBancario(vale)));
		} finally {
			ProgramaTeste.sair();
		}
	}

	/** A vale of 80,00 paid by PIX into a bank account, as LancamentoCreditoValeClienteDialog gives it. */
	private static MovimentacaoCreditoEntrada valePixNoBanco() {
		// A new bank account for the logged company, persisted before the vale that points at it
		// through its payment.
		Conta conta = new Conta();
		conta.setDescricao("Banco PIX");
		conta.setEmpresa(EmpresaHelper.getEmpresaLogada());
		FormaPagamentoCreditoCliente pix = new FormaPagamentoCreditoCliente();
		pix.setForma(FormaPagamentoEnum.PIX);
		pix.setMovimentacaoOutro(MovimentacaoPagamentoOutroEnum.BANCO);
		pix.setContaBancaria(conta);
		MovimentacaoCreditoEntrada vale = new MovimentacaoCreditoEntrada();
		vale.setEmpresa(EmpresaHelper.getEmpresaLogada());
		vale.setValor(new BigDecimal("80.00"));
		vale.setFormaPagamento(pix);
		// the view model reads the company's stored preference when it is built
		Preferencia preferencia = new Preferencia();
		preferencia.setEmpresa(EmpresaHelper.getEmpresaLogada());
		EntityManager em = ProgramaTeste.entityManager;
		em.getTransaction().begin();
		// A preference row is stored only when none is found yet, so repeated calls within one run
		// do not add a second one.
		if (new PreferenciaService().find() == null) {
			em.persist(preferencia);
		}
		em.persist(conta);
		em.persist(vale);
		em.getTransaction().commit();
		// The returned vale is already committed, so the view-model calls that follow see its
		// rows.
		return vale;
	}

	/** The bank account's balance as ContaRepositoryImpl.findSaldoConta has the database sum it (up to tomorrow). */
	private static BigDecimal saldoBancario(MovimentacaoCreditoEntrada vale) {
		// 'C' rows add and every other type subtracts. Rows linked to a reversal and rows whose
		// status is cancellation or reversal are excluded, and a null status counts as an empty
		// string. coalesce gives 0 when no row matches. For example, one 'C' of 80.00 gives a
		// balance of 80.00.
		return (BigDecimal) ProgramaTeste.entityManager.createNativeQuery("select coalesce(sum(case when tipomovimentacao = 'C' then valor else -valor end), 0)"
				+ " from movimentacaobancaria where conta_id = ? and datamovimentacao < now() + interval '1 day' and movimentacaoestorno_id is null"
				+ " and coalesce(status, '') not in ('CANCELAMENTO', 'ESTORNO')").setParameter(1, vale.getFormaPagamento().getContaBancaria().getId())
				.getSingleResult();
	}
}
