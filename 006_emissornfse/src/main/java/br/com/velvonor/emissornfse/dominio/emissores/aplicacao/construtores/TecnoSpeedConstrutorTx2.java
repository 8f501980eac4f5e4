/*
 * Turns a batch of service receipts (an ILote holding IRps entries) into one plain-text TX2
 * document for the TecnoSpeed API, with every value appended through the inherited criarCampo and
 * criarTag helpers. getEnviarLoteRpsEnvio drives the whole build: it writes a header, then a lot
 * block, then one block per RPS, and each block is put together by private section builders in a
 * fixed order. The NFSeConfig given to the constructor is the state that almost every branch
 * reads. Its municipality, and that municipality's padrao, decide which fields appear, how codes
 * are formatted and which defaults fill gaps.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores;

import br.com.velvonor.emissornfse.dominio.emissores.WebServiceManager;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConstrutor;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.RecepcionarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagHeaderArquivoEnum;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagIdentificadorRpsEnum;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagInformacoesRpsEnum;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagInformacoesServicoEnum;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagLoteRpsEnum;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagPadraoEnum;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagPrestadorEnum;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagTomadorEnum;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.tecnospeed.TagValoresServicoEnum;
import br.com.velvonor.emissornfse.dominio.services.exceptions.ConstrutorNfseException;
import br.com.velvonor.emissornfse.shared.IEndereco;
import br.com.velvonor.emissornfse.shared.IEntidade;
import br.com.velvonor.emissornfse.shared.IItemNotaServico;
import br.com.velvonor.emissornfse.shared.ILote;
import br.com.velvonor.emissornfse.shared.IMunicipio;
import br.com.velvonor.emissornfse.shared.IRps;
import br.com.velvonor.emissornfse.shared.IServicoNfse;
import br.com.velvonor.emissornfse.shared.enums.ExigibilidadeISSEnum;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.PadraoProvedorNfseEnum;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;
import br.com.velvonor.emissornfse.shared.enums.TipoBairroEnum;
import br.com.velvonor.emissornfse.shared.enums.TipoRpsEnum;
import br.com.velvonor.emissornfse.shared.model.CancelarNfseEnvioModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaLoteRpsModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseRpsEnvioModel;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * Each instance is tied to the NFSeConfig passed at construction and holds nothing else but the
 * two fixed header values. All text is built in local StringBuilders, so one instance can format
 * several lots for the same municipality. A lot for another municipality needs a builder made with
 * that municipality's config.
 */
public class TecnoSpeedConstrutorTx2 extends ConstrutorJaxbAbstract implements IConstrutor {

	private static Logger logger = Logger.getLogger( TecnoSpeedConstrutorTx2.class );

	/**
	 * Sent as the FORMATO header value; together with padraoArquivo it forms the first two header
	 * fields of every file.
	 */
	private String formatoArquivo = "tx2";
	private String padraoArquivo = "TecnoNFSe";
	/**
	 * Supplies the municipality, padrao, Simples Nacional flag, tax regime, CNAE and municipal tax
	 * code. Every build reads it, and nothing after the constructor replaces it.
	 */
	private WebServiceManager.NFSeConfig configServicoNFSe;

	public TecnoSpeedConstrutorTx2( WebServiceManager.NFSeConfig configServicoNFSe ) {
		this.configServicoNFSe = configServicoNFSe;
	}

	/**
	 * Builds the complete TX2 text in three parts, each ended by a newline: the header fields, the
	 * lot between INCLUIR and SALVAR, and each RPS between INCLUIRRPS and SALVARRPS in list order.
	 * An empty RPS list yields only the header and the lot block. The one checked failure comes
	 * from getIncluirRps, when an RPS has several services and the padrao allows only one.
	 */
	@Override
	public String getEnviarLoteRpsEnvio( ILote loteNfse ) throws ConstrutorNfseException {
		logger.info( "Transformando o objeto ILote em uma arquivo válido para enviar para API Tecno Speed" );

		StringBuilder sbLoteRps = new StringBuilder();

		logger.info( "Iniciando a construção do RPS a partir de um ILote" );
		sbLoteRps.append( super.criarCampo( TagHeaderArquivoEnum.FORMATO, this.formatoArquivo ) );
		sbLoteRps.append( super.criarCampo( TagHeaderArquivoEnum.PADRAO, this.padraoArquivo ) );
		// The city header is the prestador's municipality name followed directly by the state
		// sigla, then passed through trimAll. For a name "Porto Velho" and sigla "RO", the joined
		// text is "Porto VelhoRO" before trimming.
		sbLoteRps.append( super.criarCampo( TagHeaderArquivoEnum.NOME_CIDADE, FormatterHelper.trimAll( new StringBuilder( String.valueOf( loteNfse.getPrestador().getMunicipio().getNome() ) ).append( loteNfse.getPrestador().getMunicipio().getEstado().getSigla() ).toString() ) ) );
		// Ends the header section so that the lot block starts on its own line.
		sbLoteRps.append( "\n" );

		sbLoteRps.append( super.criarTag( TagPadraoEnum.INCLUIR ) );
		sbLoteRps.append( this.getLoteRps( loteNfse ) );
		sbLoteRps.append( super.criarTag( TagPadraoEnum.SALVAR ) );

		sbLoteRps.append( "\n" );

		// RPS blocks follow the list's iteration order, and each one is closed with SALVARRPS
		// before the next INCLUIRRPS opens.
		for ( IRps rps : loteNfse.getNotaFiscalServico() ) {
			sbLoteRps.append( super.criarTag( TagPadraoEnum.INCLUIRRPS ) );
			sbLoteRps.append( this.getIncluirRps( rps ) );
			sbLoteRps.append( super.criarTag( TagPadraoEnum.SALVARRPS ) );
		}

		logger.info( new StringBuilder( "Arquivo TX2 gerado:\n[" ).append( sbLoteRps.toString() ).append( "]" ).toString() );

		return sbLoteRps.toString();
	}

	/**
	 * Writes the lot-level fields from the ILote and its prestador. numeroLote and quantidadeRps
	 * are converted with toString, so a null value there ends in a NullPointerException.
	 * VALOR_TOTAL_DEVOLUCOES is filled from getValorTotalDescontos. The remitting city code is the
	 * prestador municipality id, not the IBGE code that some padroes use elsewhere.
	 */
	protected String getLoteRps( ILote loteNfse ) {
		logger.info( "Iniciando a construção do Lote RPS a partir de um ILote" );

		StringBuilder sbLote = new StringBuilder();

		sbLote.append( super.criarCampo( TagLoteRpsEnum.NUMERO_LOTE, loteNfse.getNumeroLote().toString() ) );
		sbLote.append( super.criarCampo( TagLoteRpsEnum.CPF_CNPJ_REMETENTE, loteNfse.getPrestador().getCpfCnpj() ) );
		sbLote.append( super.criarCampo( TagLoteRpsEnum.INSCRICAO_MUNICIPAL_REMETENTE, loteNfse.getPrestador().getInscricaoMunicipal() ) );
		sbLote.append( super.criarCampo( TagLoteRpsEnum.QUANTIDADE_RPS, loteNfse.getQuantidadeRps().toString() ) );
		sbLote.append( super.criarCampo( TagLoteRpsEnum.VALOR_TOTAL_SERVICOS, loteNfse.getValorTotalServicos() ) );
		sbLote.append( super.criarCampo( TagLoteRpsEnum.VALOR_TOTAL_DEVOLUCOES, loteNfse.getValorTotalDescontos() ) );
		sbLote.append( super.criarCampo( TagLoteRpsEnum.VALOR_TOTAL_BASE_CALCULO, loteNfse.getValorTotalBaseCalculo() ) );
		sbLote.append( super.criarCampo( TagLoteRpsEnum.RAZAO_SOCIAL_REMETENTE, loteNfse.getPrestador().getRazaoSocial() ) );
		sbLote.append( super.criarCampo( TagLoteRpsEnum.CODIGO_CIDADE_REMETENTE, loteNfse.getPrestador().getMunicipio().getId().toString() ) );

		return sbLote.toString();
	}

	/**
	 * Assembles one RPS block in this order: identification, prestador, RPS information with the
	 * first service, tomador and its address, values, and then any extra services. Sections are
	 * joined with no separators other than the explicit newlines, so the order of the appends is
	 * the order of the fields in the file.
	 */
	protected String getIncluirRps( IRps rps ) throws ConstrutorNfseException {
		logger.info( "Iniciando a construção do RPS a partir de um IRps" );

		StringBuilder sbRps = new StringBuilder();

		sbRps.append( this.getIdentificadorRps( rps ) );

		sbRps.append( this.getPrestador( rps.getPrestador() ) );

		sbRps.append( "\n" );
		sbRps.append( this.getInformacoesRps( rps ) );

		sbRps.append( "\n" );

		sbRps.append( this.getTomador( rps.getTomador() ) );

		// The RPS-level address wins when present. Otherwise the tomador entity itself is passed
		// as the address, which compiles because an IEntidade can be used where an IEndereco is
		// expected. When both are null, getEnderecoTomador writes its placeholder address.
		sbRps.append( ( rps.getEnderecoTomador() != null ) ? this.getEnderecoTomador( rps.getEnderecoTomador() ) : this.getEnderecoTomador( rps.getTomador() ) );

		sbRps.append( "\n" );

		sbRps.append( this.getValoresRps( rps ) );
		sbRps.append( "\n" );

		// Item 0 is already written inside getInformacoesRps, so only lists with two or more items
		// need the INCLUIRSERVICO blocks below.
		if ( rps.getItensServico().size() > 1 ) {

			// A padrao that does not allow multiple services rejects the whole lot with an
			// exception instead of dropping items. With three items and isMultiplosServicos false,
			// getEnviarLoteRpsEnvio returns nothing.
			if ( configServicoNFSe.getMunicipio().getPadrao().isMultiplosServicos() == false ) {
				throw new ConstrutorNfseException( String.format( "Informado múltiplos serviços. O Provedor [%s] permite somente 01 (um) serviço por RPS.", configServicoNFSe.getMunicipio().getPadrao() ) );
			} else {
				// Starts at 1 to skip the item already written. With three items, this writes two
				// INCLUIRSERVICO…SALVARSERVICO blocks, for indexes 1 and 2. Each extra block
				// declares quantity "1" and is built with servicoAdicional true, which changes the
				// tax fields that getInformacoesServico chooses.
				for ( int i = 1; i < rps.getItensServico().size(); i++ ) {
					sbRps.append( super.criarTag( TagPadraoEnum.INCLUIRSERVICO ) );
					sbRps.append( super.criarCampo( TagInformacoesServicoEnum.QUANTIDADE_SERVICOS, "1" ) );

					sbRps.append( this.getInformacoesServico( rps.getItensServico().get( i ), true ) );

					// For an extra service, the city of prestação is always the prestador
					// municipality id, the same value the main service gets as
					// CODIGO_CIDADE_PRESTACAO.
					sbRps.append( super.criarCampo( TagInformacoesServicoEnum.CODIGO_CIDADE_PRESTACAO, rps.getPrestador().getMunicipio().getId().toString() ) );

					sbRps.append( super.criarTag( TagPadraoEnum.SALVARSERVICO ) );
				}
			}
		}

		return sbRps.toString();
	}

	/**
	 * Writes the RPS identity and dates. The tipo RPS is chosen in three tiers. GOVERNA sends the
	 * RPS verification code, or "1" when that is null. A fixed set of padroes and municipalities
	 * sends "1". Every other case asks TipoRpsEnum.RPS for the code that matches the current
	 * padrao.
	 */
	private String getIdentificadorRps( IRps rps ) {
		logger.info( "Iniciando a construção da Identificação do RPS a partir de um IRps" );

		StringBuilder sbRps = new StringBuilder();

		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.GOVERNA ) ) {
			sbRps.append( super.criarCampo( TagIdentificadorRpsEnum.TIPO_RPS, rps.getCodigoVerificacao() != null ? rps.getCodigoVerificacao() : "1" ) );
		} else if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.ISSNETONLINE ) || configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.TECNOSISTEMAS ) || configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.SAATRI ) || configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.ABASE )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.TRES_LAGOAS )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.GUARANTA_DO_NORTE )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.NOVA_ALVORADA_DO_SUL )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.ARAPIRACA )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.BRASILIA )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.UNAI )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.IMPERATRIZ )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.CARAZINHO )

				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.MOGI_DAS_CRUZES )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.PINDAMONHANGABA )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.FOZ_DO_IGUACU )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.BLUMENAU  )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.JUIZ_DE_FORA )
				
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.PORTO_VELHO  )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.LAJEADO )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.PARAUAPEBAS )				
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.VILA_RICA )

				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.NAVEGANTES )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.CABO_DE_SANTO_AGOSTINHO )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.RECIFE )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.DUQUE_DE_CAXIAS )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.PALMAS ) ) {
			sbRps.append( super.criarCampo( TagIdentificadorRpsEnum.TIPO_RPS, "1" ) );
		} else {
			sbRps.append( super.criarCampo( TagIdentificadorRpsEnum.TIPO_RPS, TipoRpsEnum.RPS.getCodigoOrDescricaoFromProvedor( configServicoNFSe.getMunicipio().getPadrao() ) ) );
		}

		// GIF always gets serie "S", whatever the RPS carries; every other padrao sends
		// rps.getSerieRps() as is.
		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.GIF ) ) {
			sbRps.append( super.criarCampo( TagIdentificadorRpsEnum.SERIE_RPS, "S" ) );
		} else {
			sbRps.append( super.criarCampo( TagIdentificadorRpsEnum.SERIE_RPS, rps.getSerieRps() ) );
		}

		sbRps.append( super.criarCampo( TagIdentificadorRpsEnum.NUMERO_RPS, rps.getNumeroRps().toString() ) );

		// The situation is always NORMAL; no input to this builder changes it.
		sbRps.append( super.criarCampo( TagInformacoesRpsEnum.SITUACAO_NOTA, StatusNFSeRpsEnum.NORMAL.getCodigo() ) );

		// The issue date goes through formatarDataUTC, while the competence below uses
		// formatarData. The two fields can therefore differ in format even though both come from
		// getDataEmissaoRps.
		sbRps.append( super.criarCampo( TagInformacoesRpsEnum.DATA_EMISSAO, this.formatarDataUTC( rps.getDataEmissaoRps() ).toString() ) );

		// Ribeirão Preto is the only municipality that receives OUTRAS_INFORMACOES. It is appended
		// only when the text is neither empty nor null. Because "".equals(null) is false, the null
		// test that follows still decides the null case.
		if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.RIBEIRAO_PRETO ) ) {
			if ( !"".equals( rps.getInformacoesAdicionais() ) && rps.getInformacoesAdicionais() != null ) {
				sbRps.append( super.criarCampo( TagInformacoesRpsEnum.OUTRAS_INFORMACOES, rps.getInformacoesAdicionais() ) );
			}
		}

		// Under IPM, the competence is left empty when the RPS is dated on the current calendar
		// day (DateUtils.isSameDay against new Date()), and otherwise holds the formatted issue
		// date. Every other padrao always gets the formatted date. isSameDay throws
		// IllegalArgumentException when the issue date is null.
		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.IPM ) ) {
			if ( DateUtils.isSameDay( rps.getDataEmissaoRps(), new Date() ) ) {
				sbRps.append( super.criarCampo( TagInformacoesServicoEnum.COMPETENCIA, "" ) );
			} else {
				sbRps.append( super.criarCampo( TagInformacoesServicoEnum.COMPETENCIA, this.formatarData( rps.getDataEmissaoRps() ) ) );
			}
		} else {
			sbRps.append( super.criarCampo( TagInformacoesServicoEnum.COMPETENCIA, this.formatarData( rps.getDataEmissaoRps() ) ) );
		}
		
		return sbRps.toString();
	}

	/**
	 * Writes the tax profile, the first service item and the place of service. The optante and
	 * natureza fields both derive from configServicoNFSe.isSimplesNacional(), so Simples Nacional
	 * gives "1" for each and anything else gives "2". The incentive flags follow the same "1"/"2"
	 * pattern from the RPS.
	 */
	private String getInformacoesRps( IRps rps ) {
		logger.info( "Iniciando a construção das Informações do Serviço a partir de um IRps" );

		StringBuilder sbInfoRps = new StringBuilder();

		sbInfoRps.append( super.criarCampo( TagInformacoesRpsEnum.OPTANTE_SIMPLES_NACIONAL, ( configServicoNFSe.isSimplesNacional() ) ? "1" : "2" ) );

		sbInfoRps.append( super.criarCampo( TagInformacoesRpsEnum.INCENTIVADOR_CULTURAL, ( rps.isIncentivadorCultural() ) ? "1" : "2" ) );

		// The SALVADOR padrao and these three municipalities send an empty special regime; every
		// other case sends the company regime code from the config.
		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.SALVADOR ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.FEIRA_DA_SANTANA ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.PINDAMONHANGABA ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.RECIFE ) ) {
			sbInfoRps.append( super.criarCampo( TagInformacoesRpsEnum.REGIME_ESPECIAL_TRIBUTACAO, "" ) );
		} else {
			sbInfoRps.append( super.criarCampo( TagInformacoesRpsEnum.REGIME_ESPECIAL_TRIBUTACAO, configServicoNFSe.getRegimeEmpresa().getCodigo() ) );
		}

		sbInfoRps.append( super.criarCampo( TagInformacoesRpsEnum.NATUREZA_TRIBUTACAO, ( configServicoNFSe.isSimplesNacional() ) ? "1" : "2" ) );

		sbInfoRps.append( super.criarCampo( TagInformacoesRpsEnum.INCENTIVO_FISCAL, ( rps.isIncentivoFiscal() ) ? "1" : "2" ) );

		// The tax type code is resolved for the TECNO_SPEED_API provider. It is the same code that
		// the IPM check near the end of this method compares with "4".
		sbInfoRps.append( super.criarCampo( TagInformacoesRpsEnum.TIPO_TRIBUTACAO, rps.getTipoTributacao().getCodigo( ProvedorNFSeEnum.TECNO_SPEED_API ) ) );

		// The config municipality has exactly one padrao, so at most one of this block and the GIF
		// block below adds CODIGO_CIDADE_PRESTADOR. IPM and TECNOSISTEMAS use the IBGE code as
		// text, and GIF uses getCodigo().
		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.IPM ) || configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.TECNOSISTEMAS ) ) {
			sbInfoRps.append( super.criarCampo( TagInformacoesRpsEnum.CODIGO_CIDADE_PRESTADOR, String.valueOf( configServicoNFSe.getMunicipio().getCodigoIbge() ) ) );
		}

		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.GIF ) ) {
			sbInfoRps.append( super.criarCampo( TagInformacoesRpsEnum.CODIGO_CIDADE_PRESTADOR, configServicoNFSe.getMunicipio().getCodigo() ) );
		}

		// These padroes and municipalities get EXIGIVEL as their exigibilidade. Separately, the
		// next block appends the RPS's own exigibilidade whenever it is set, whether or not the
		// municipality is in this list.
		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.SAATRI ) || configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.ABASE )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.TRES_LAGOAS ) 
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.BRASILIA )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.BELO_HORIZONTE )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.RIBEIRAO_PRETO )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.UNAI )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.NOVA_ALVORADA_DO_SUL )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.IMPERATRIZ  )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.CARAZINHO  )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.PINDAMONHANGABA  )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.BLUMENAU  )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.JUIZ_DE_FORA  )
				
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.PORTO_VELHO  )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.RONDONOPOLIS )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.MOGI_DAS_CRUZES  )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.PARAUAPEBAS )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SAO_ROQUE )
				
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.DUQUE_DE_CAXIAS )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.PALMAS ) ) {
			sbInfoRps.append( super.criarCampo( TagInformacoesServicoEnum.EXIGIBILIDADE_ISS, ExigibilidadeISSEnum.EXIGIVEL.getCodigo() ) );
		}

		if ( rps.getExigibilidadeIss() != null ) {
			sbInfoRps.append( super.criarCampo( TagInformacoesServicoEnum.EXIGIBILIDADE_ISS, rps.getExigibilidadeIss().getCodigo() ) );
		}

		// DSF is the only padrao that receives OPERACAO, taken from the RPS's DSF operation type.
		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.DSF ) ) {
			sbInfoRps.append( super.criarCampo( TagInformacoesServicoEnum.OPERACAO, rps.getTipoOperacaoDSF().getCodigo() ) );
		}

		sbInfoRps.append( "\n" );

		// Only item 0 is written here. An RPS with an empty service list makes get(0) throw
		// IndexOutOfBoundsException, so every RPS must carry at least one item.
		sbInfoRps.append( this.getInformacoesServico( rps.getItensServico().get( 0 ), false ) );

		sbInfoRps.append( "\n" );

		sbInfoRps.append( super.criarCampo( TagInformacoesServicoEnum.ISS_RETIDO, ( rps.isIssRetido() ) ? "1" : "2" ) );

		// For the municipality of incidence, IPM and Araçatuba use the configured IBGE code, and
		// all other cases use the prestador municipality id.
		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.IPM ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.ARACATUBA ) ) {
			sbInfoRps.append( super.criarCampo( TagInformacoesServicoEnum.MUNICIPIO_INCIDENCIA, String.valueOf( configServicoNFSe.getMunicipio().getCodigoIbge() ) ) );
		} else {
			sbInfoRps.append( super.criarCampo( TagInformacoesServicoEnum.MUNICIPIO_INCIDENCIA, rps.getPrestador().getMunicipio().getId().toString() ) );
		}

		sbInfoRps.append( super.criarCampo( TagInformacoesServicoEnum.CODIGO_CIDADE_PRESTACAO, rps.getPrestador().getMunicipio().getId().toString() ) );

		// Patos de Minas receives the plain municipality name. Every other case gets the name plus
		// state sigla through trimAll, the same form as the file header.
		if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.PATOS_DE_MINAS ) ) {
			sbInfoRps.append( super.criarCampo( TagInformacoesServicoEnum.DESCRICAO_CIDADE_PRESTACAO, rps.getPrestador().getMunicipio().getNome() ) );
		} else {
			sbInfoRps.append( super.criarCampo( TagInformacoesServicoEnum.DESCRICAO_CIDADE_PRESTACAO, FormatterHelper.trimAll( new StringBuilder( String.valueOf( rps.getPrestador().getMunicipio().getNome() ) ).append( rps.getPrestador().getMunicipio().getEstado().getSigla() ).toString() ) ) );
		}

		// Under IPM, a tax type whose TecnoSpeed code is "4" adds an empty RESPONSAVEL_RETENCAO
		// field. Other codes and other padroes leave the field out entirely.
		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.IPM ) ) {
			if ( rps.getTipoTributacao().getCodigo( ProvedorNFSeEnum.TECNO_SPEED_API ).equals( "4" ) ) {
				sbInfoRps.append( super.criarCampo( TagInformacoesServicoEnum.RESPONSAVEL_RETENCAO, "" ) );
			}

		}
		return sbInfoRps.toString();
	}

	/**
	 * Writes one service item. servicoAdicional is false for the first item and true for items
	 * added through INCLUIRSERVICO. The flag mainly decides which rate and tax fields follow the
	 * base of calculation.
	 */
	private String getInformacoesServico( IItemNotaServico servico, boolean servicoAdicional ) {
		logger.info( "Iniciando a construção das Informações do Serviço a partir de um IItemNotaServico" );

		StringBuilder sbServico = new StringBuilder();

		// Line breaks are flattened so the description fits in one field. "A\r\nB" becomes "A\r |
		// B" after the first replace and "A | B" once carriage returns are removed. A null
		// description raises a NullPointerException here.
		sbServico.append( super.criarCampo( TagInformacoesServicoEnum.DESCRIMINACAO_SERVICO, servico.getDescricaoServico().replace( "\n", " | " ).replace( "\r", "" ) ) );

		sbServico.append( this.getCodigoServicoAndSubServico( servico ) );

		// EDDY_DATA and Guarulhos get no CNAE field at all; every other case gets the value chosen
		// by getCodigoCnae.
		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.EDDY_DATA ) == false && configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.GUARULHOS ) == false ) {
			sbServico.append( this.getCodigoCnae( servico ) );
		}

		// The unit value and the service value both carry the net service value, which fits with
		// extra services being declared with quantity "1".
		sbServico.append( super.criarCampo( TagValoresServicoEnum.VALOR_UNITARIO_SERVICO, servico.getValorServicoLiquido() ) );

		sbServico.append( super.criarCampo( TagValoresServicoEnum.VALOR_SERVICO, servico.getValorServicoLiquido() ) );

		// Toledo leaves VALOR_ISS out here because it writes it later, right after ALIQUOTA_ISS,
		// so that municipality gets a different field order.
		if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.TOLEDO_TECNO_SPEED ) == false ) {
			sbServico.append( super.criarCampo( TagValoresServicoEnum.VALOR_ISS, servico.getValorIss() ) );
		}

		sbServico.append( super.criarCampo( TagValoresServicoEnum.BASE_CALCULO, servico.getValorBaseCalculo() ) );

		// This block runs for the main item in every municipality except Arapongas, and for extra
		// items only in São José. An extra item anywhere else fails both this test and the
		// else-if: not Arapongas is true, but the inner test gives false || false. Such an item
		// therefore carries no municipal tax code, rate or deductions.
		if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.ARAPONGAS ) == false && ( servicoAdicional == false || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SAO_JOSE ) ) ) {

			if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.TOLEDO_TECNO_SPEED ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.LUIZ_EDUARDO_MAGALHAES ) || ( servicoAdicional && configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SAO_JOSE ) ) ) {
				// estes casos não informam o código de tributação do município
			} else {
				// The code comes from getCodigoTributacaoMunicipio, which picks its format by
				// municipality first and by padrao second.
				sbServico.append( this.getCodigoTributacaoMunicipio( servico ) );
			}

			// The ISS rate is written for every item that enters this block, São José extra items
			// included.
			sbServico.append( super.criarCampo( TagValoresServicoEnum.ALIQUOTA_ISS, servico.getAliquota() ) );

			if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.TOLEDO_TECNO_SPEED ) ) {
				sbServico.append( super.criarCampo( TagValoresServicoEnum.VALOR_ISS, servico.getValorIss() ) );
			} else {
				if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SAO_JOSE ) == false && servicoAdicional ) {
					sbServico.append( super.criarCampo( TagValoresServicoEnum.VALOR_ISS_SERVICO, servico.getValorIss() ) );
				}
			}

			// Deductions close the block, so they are sent only with the items that also receive
			// the ISS rate.
			sbServico.append( super.criarCampo( TagValoresServicoEnum.VALOR_DEDUCOES, servico.getValorDeducao() ) );

		} else if ( ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.ARAPONGAS ) || ( servicoAdicional && configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SAO_JOSE ) ) ) ) {
			sbServico.append( super.criarCampo( TagValoresServicoEnum.ALIQUOTA_SERVICO, servico.getAliquota() ) );
		}

		return sbServico.toString();
	}

	/**
	 * Chooses how the service list code appears. The options are one field with a dotted
	 * item.subitem, one field with the digits joined, the São Paulo specific code, or separate
	 * item and subitem fields. The first matching condition wins, so a municipality named in an
	 * earlier list never reaches a later branch.
	 */
	private String getCodigoServicoAndSubServico( IItemNotaServico servico ) {
		logger.info( "Iniciando a construção das Informações do Código de Serviço a partir de um IItemNotaServico" );

		StringBuilder sbServico;
		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.GINFES ) || configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.GOVBR20 ) || 
			 configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.MARINGA ) || configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.DEVEL ) || 
			 configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.SALVADOR ) || configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.CURITIBA ) || 
			 configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.EDDY_DATA ) || configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.IPM ) || 
			 configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.GIF ) || configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.SIL20 )
				
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SAO_LUIS )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.PATOS_DE_MINAS )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.TRES_DE_MAIO )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.TRES_LAGOAS )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.ARAPIRACA )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.BRASILIA )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.UNAI  )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.NOVA_ALVORADA_DO_SUL )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.TOLEDO_TECNO_SPEED )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.IMPERATRIZ  )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.LUIZ_EDUARDO_MAGALHAES )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.ALCOBACA )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.ARAQUARI )

				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SANTA_BARBARA_DO_OESTE )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.FOZ_DO_IGUACU  )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.BLUMENAU  )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.JUIZ_DE_FORA  )
				
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.RONDONOPOLIS )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.LAJEADO )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.CAMBE )

				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.MOGI_DAS_CRUZES )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.VILA_RICA )

				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.PARAUAPEBAS )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SAO_JOSE )

				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.NAVEGANTES )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SAO_FRANCISCO_DO_SUL )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.CABO_DE_SANTO_AGOSTINHO )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.RECIFE )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.DUQUE_DE_CAXIAS )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.PALMAS ) ) {
			sbServico = new StringBuilder();

			// The dotted form, built by getCodigoServicoAndSubServicoNfse.
			sbServico.append( super.criarCampo( TagInformacoesServicoEnum.CODIGO_ITEM_LISTA_SERVICO, this.getCodigoServicoAndSubServicoNfse( servico.getServico() ) ) );

		} else if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.MAISISS ) || configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.SIGISS ) || configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.WEBISS ) 
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.NOVA_LIMA )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.CARAZINHO )
				|| configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.BELO_HORIZONTE ) || configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.PRESCON ) ) {

			sbServico = new StringBuilder();

			// The same padded item and subitem joined without a separator.
			sbServico.append( super.criarCampo( TagInformacoesServicoEnum.CODIGO_ITEM_LISTA_SERVICO, this.getCodigoServicoAndSubServicoNfseSemPonto( servico.getServico() ) ) );

		} else if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.SAOPAULO ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.TOLEDO_TECNO_SPEED ) ) {

			sbServico = new StringBuilder();

			// Uses the São Paulo specific code held by the IServicoNfse, not the item/subitem
			// pair.
			sbServico.append( super.criarCampo( TagInformacoesServicoEnum.CODIGO_ITEM_LISTA_SERVICO, servico.getServico().getCodigoServicoSaoPaulo() ) );

		} else {
			// Default layout with two separate fields. Only the subitem goes through
			// preencherZeroEsquerda with width 2; the item code is sent as stored.
			sbServico = new StringBuilder();

			sbServico.append( super.criarCampo( TagInformacoesServicoEnum.CODIGO_ITEM_LISTA_SERVICO, servico.getServico().getCodigoServicoNfse() ) );

			sbServico.append( super.criarCampo( TagInformacoesServicoEnum.CODIGO_SUB_ITEM_LISTA_SERVICO, FormatterHelper.preencherZeroEsquerda( servico.getServico().getCodigoSubServicoNfse(), 2 ) ) );
		}

		return sbServico.toString();
	}

	/**
	 * Joins the item and subitem with a dot, each passed through preencherZeroEsquerda with width
	 * 2. If that pads 7 and 1 to "07" and "01", the result is "07.01".
	 */
	private String getCodigoServicoAndSubServicoNfse( IServicoNfse servico ) {
		return new StringBuilder( String.valueOf( FormatterHelper.preencherZeroEsquerda( servico.getCodigoServicoNfse(), 2 ) ) ).append( "." ).append( FormatterHelper.preencherZeroEsquerda( servico.getCodigoSubServicoNfse(), 2 ) ).toString();
	}

	/**
	 * Same padding as the dotted form but with no separator, so the same inputs give "0701".
	 */
	private String getCodigoServicoAndSubServicoNfseSemPonto( IServicoNfse servico ) {
		return new StringBuilder( String.valueOf( FormatterHelper.preencherZeroEsquerda( servico.getCodigoServicoNfse(), 2 ) ) ).append( FormatterHelper.preencherZeroEsquerda( servico.getCodigoSubServicoNfse(), 2 ) ).toString();
	}

	/**
	 * Picks the municipal tax code. Municipality-specific rules are tested before padrao rules, so
	 * Contagem, for instance, gets the configured code whatever its padrao is. Santo André
	 * combines the dotted service code with the configured code, giving "07.01 / " followed by the
	 * configured value.
	 */
	private String getCodigoTributacaoMunicipio( IItemNotaServico servico ) {
		if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SANTO_ANDRE ) ) {
			return super.criarCampo( TagInformacoesServicoEnum.CODIGO_TRIBUTACAO_MUNICIPIO, new StringBuilder( String.valueOf( this.getCodigoServicoAndSubServicoNfse( servico.getServico() ) ) ).append( " / " ).append( configServicoNFSe.getCodigoTributacaoMunicipio() ).toString() );
		} else if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.CONTAGEM ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SAO_ROQUE ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.GOIANIA ) ) {
			return super.criarCampo( TagInformacoesServicoEnum.CODIGO_TRIBUTACAO_MUNICIPIO, configServicoNFSe.getCodigoTributacaoMunicipio() );
		} else if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.GINFES ) ) {

			// Under GINFES, Fortaleza skips the activity code and falls through to the final
			// return, which sends the configured code.
			if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.FORTALEZA ) == false ) {
				return super.criarCampo( TagInformacoesServicoEnum.CODIGO_TRIBUTACAO_MUNICIPIO, servico.getServico().getCodigoAtividade() );
			}

		} else if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.WEBISS ) ) {
			return super.criarCampo( TagInformacoesServicoEnum.CODIGO_TRIBUTACAO_MUNICIPIO, this.getCodigoServicoAndSubServicoNfseSemPonto( servico.getServico() ) );
		} else if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.SIL20 ) ) {
			return super.criarCampo( TagInformacoesServicoEnum.CODIGO_TRIBUTACAO_MUNICIPIO, this.getCodigoServicoAndSubServicoNfse( servico.getServico() ) );
		}

		// The configured code from NFSeConfig is the fallback for every case not returned above.
		return super.criarCampo( TagInformacoesServicoEnum.CODIGO_TRIBUTACAO_MUNICIPIO, configServicoNFSe.getCodigoTributacaoMunicipio() );
	}

	/**
	 * Picks the CNAE field, again checking specific municipalities before padroes. With a
	 * configured CNAE of "6201501", Campo Grande sends "620150100" and São Luís sends "006201501".
	 * Lajeado prefers the service's activity code and falls back to the configured CNAE when that
	 * code is null.
	 */
	private String getCodigoCnae( IItemNotaServico servico ) {

		if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.CAMPO_GRANDE ) ) {
			return super.criarCampo( TagInformacoesServicoEnum.CODIGO_CNAE, new StringBuilder( String.valueOf( configServicoNFSe.getCodigoCnae() ) ).append( "00" ).toString() );
		} else if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.LAJEADO ) ) {
			return super.criarCampo( TagInformacoesServicoEnum.CODIGO_CNAE, ( servico.getServico().getCodigoAtividade() != null ) ? servico.getServico().getCodigoAtividade() : configServicoNFSe.getCodigoCnae() );
		} else if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SAO_LUIS ) ) {
			return super.criarCampo( TagInformacoesServicoEnum.CODIGO_CNAE, new StringBuilder( "00" ).append( configServicoNFSe.getCodigoCnae() ).toString() );
		} else if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.EDDY_DATA ) ) {
			return super.criarCampo( TagInformacoesServicoEnum.CODIGO_CNAE, this.getCodigoServicoAndSubServicoNfse( servico.getServico() ) );
		} else if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.GIF ) ) {
			// GIF, and the three municipalities in the next branch, send an empty CNAE field
			// rather than leaving it out.
			return super.criarCampo( TagInformacoesServicoEnum.CODIGO_CNAE, "" );
		} else if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.UMUARAMA ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.ALCOBACA ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.RECIFE ) ) {
			return super.criarCampo( TagInformacoesServicoEnum.CODIGO_CNAE, "" );
		}

		return super.criarCampo( TagInformacoesServicoEnum.CODIGO_CNAE, configServicoNFSe.getCodigoCnae() );
	}

	/**
	 * Writes the federal retentions in a fixed order: five rates, then five values in the same tax
	 * order, then other retentions, both discounts, ISS withheld and the net value. Other
	 * retentions and both discounts are always BigDecimal.ZERO, whatever the RPS holds.
	 */
	private String getValoresRps( IRps rps ) {
		logger.info( "Iniciando a construção dos Valores do RPS a partir de um IRps" );

		StringBuilder sbValores = new StringBuilder();

		sbValores.append( super.criarCampo( TagValoresServicoEnum.ALIQUOTA_PIS, rps.getAliquotaPisRetido() ) );

		sbValores.append( super.criarCampo( TagValoresServicoEnum.ALIQUOTA_COFINS, rps.getAliquotaCofinsRetido() ) );

		sbValores.append( super.criarCampo( TagValoresServicoEnum.ALIQUOTA_INSS, rps.getAliquotaInssRetido() ) );

		sbValores.append( super.criarCampo( TagValoresServicoEnum.ALIQUOTA_IR, rps.getAliquotaIrpfRetido() ) );

		sbValores.append( super.criarCampo( TagValoresServicoEnum.ALIQUOTA_CSLL, rps.getAliquotaCsllRetido() ) );

		sbValores.append( super.criarCampo( TagValoresServicoEnum.VALOR_PIS, rps.getValorPisRetido() ) );

		sbValores.append( super.criarCampo( TagValoresServicoEnum.VALOR_COFINS, rps.getValorCofinsRetido() ) );

		sbValores.append( super.criarCampo( TagValoresServicoEnum.VALOR_INSS, rps.getValorInssRetido() ) );

		sbValores.append( super.criarCampo( TagValoresServicoEnum.VALOR_IR, rps.getValorIrpfRetido() ) );

		sbValores.append( super.criarCampo( TagValoresServicoEnum.VALOR_CSLL, rps.getValorCsllRetido() ) );

		sbValores.append( super.criarCampo( TagValoresServicoEnum.OUTRAS_RETENCOES, BigDecimal.ZERO ) );

		sbValores.append( super.criarCampo( TagValoresServicoEnum.DESCONTO_INCONDICIONADO, BigDecimal.ZERO ) );

		sbValores.append( super.criarCampo( TagValoresServicoEnum.DESCONTO_CONDICIONADO, BigDecimal.ZERO ) );

		sbValores.append( super.criarCampo( TagValoresServicoEnum.VALOR_ISS_RETIDO, rps.getValorIssRetido() ) );

		sbValores.append( super.criarCampo( TagValoresServicoEnum.VALOR_LIQUIDO_NFSE, rps.getValorLiquidoRps() ) );

		return sbValores.toString();
	}

	/**
	 * Writes the prestador. The five base fields always go out; the optional ones below depend on
	 * the municipality or padrao.
	 */
	private String getPrestador( IEntidade prestador ) {
		logger.info( "Iniciando a construção do Prestador a partir de um IEntidade" );

		StringBuilder sbPrestador = new StringBuilder();

		sbPrestador.append( super.criarCampo( TagPrestadorEnum.CPF_CNPJ, prestador.getCpfCnpj() ) );

		sbPrestador.append( super.criarCampo( TagPrestadorEnum.INSCRICAO_MUNICIPAL, prestador.getInscricaoMunicipal() ) );

		sbPrestador.append( super.criarCampo( TagPrestadorEnum.INSCRICAO_ESTADUAL, prestador.getInscricaoEstadual() ) );

		sbPrestador.append( super.criarCampo( TagPrestadorEnum.RAZAO_SOCIAL, prestador.getRazaoSocial() ) );

		sbPrestador.append( super.criarCampo( TagPrestadorEnum.TELEFONE, prestador.getTelefone() ) );

		// The trade name is sent only under MAISISS or for São José.
		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.MAISISS ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SAO_JOSE ) ) {
			sbPrestador.append( super.criarCampo( TagPrestadorEnum.NOME_FANTASIA, prestador.getNomeFantasia() ) );
		}

		// These four municipalities also get the prestador's city code, taken from the
		// municipality id.
		if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.ARACATUBA ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.ARAQUARI ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SAO_JOSE ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SAO_FRANCISCO_DO_SUL ) ) {
			sbPrestador.append( super.criarCampo( TagPrestadorEnum.CODIGO_CIDADE, prestador.getMunicipio().getId().toString() ) );
		}

		// Street, number and neighborhood go out together for MAISISS, GIF and São José; GIF
		// additionally gets the CEP in the next block.
		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.MAISISS ) || configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.GIF ) || configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.SAO_JOSE ) ) {
			sbPrestador.append( super.criarCampo( TagPrestadorEnum.ENDERECO, prestador.getEndereco() ) );
			sbPrestador.append( super.criarCampo( TagPrestadorEnum.NUMERO, prestador.getNumero() ) );
			sbPrestador.append( super.criarCampo( TagPrestadorEnum.BAIRRO, prestador.getBairro() ) );
		}

		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.GIF ) ) {
			sbPrestador.append( super.criarCampo( TagPrestadorEnum.CEP, prestador.getCep() ) );
		}

		return sbPrestador.toString();
	}

	/**
	 * Writes the tomador's identity. A null tomador yields only a razão social of "Não
	 * identificado" and returns early, with no document number or contact data.
	 */
	private String getTomador( IEntidade tomador ) {
		logger.info( "Iniciando a construção do Tomador a partir de um IEntidade" );

		StringBuilder sbTomador = new StringBuilder();

		if ( tomador == null ) {
			sbTomador.append( super.criarCampo( TagTomadorEnum.RAZAO_SOCIAL, "Não identificado" ) );
			return sbTomador.toString();
		}

		sbTomador.append( super.criarCampo( TagTomadorEnum.CPF_CNPJ, tomador.getCpfCnpj() ) );
		sbTomador.append( super.criarCampo( TagTomadorEnum.INSCRICAO_MUNICIPAL, tomador.getInscricaoMunicipal() ) );
		sbTomador.append( super.criarCampo( TagTomadorEnum.INSCRICAO_ESTADUAL, tomador.getInscricaoEstadual() ) );
		// Uses the razão social when it is neither null nor empty, and falls back to the trade
		// name otherwise.
		sbTomador.append( super.criarCampo( TagTomadorEnum.RAZAO_SOCIAL, ( StringUtils.isNotEmpty( tomador.getRazaoSocial() ) ? tomador.getRazaoSocial() : tomador.getNomeFantasia() ) ) );
		sbTomador.append( super.criarCampo( TagTomadorEnum.TELEFONE, tomador.getTelefone() ) );

		// Patos de Minas is the only municipality that receives the tomador's email.
		if ( configServicoNFSe.getMunicipio().equals( MunicipiosProvedoresNFSeEnum.PATOS_DE_MINAS ) ) {
			sbTomador.append( super.criarCampo( TagTomadorEnum.EMAIL, tomador.getEmail() ) );
		}

		return sbTomador.toString();
	}

	private String getEnderecoTomador( IEndereco endereco ) {
		logger.info( "Iniciando a construção do Endereço do Tomador a partir de um IEntidade" );

		StringBuilder sbEnderecoTomador = new StringBuilder();

		// A null address produces a placeholder street, number "0", placeholder neighborhood and
		// CEP "00000000", with the city code taken from the configured municipality's getCodigo()
		// instead of an id. The file therefore always has a complete address block.
		if ( endereco == null ) {

			sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.ENDERECO, "Não informado" ) );
			sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.NUMERO, "0" ) );
			sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.BAIRRO, "Não informado" ) );
			sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.CODIGO_CIDADE, configServicoNFSe.getMunicipio().getCodigo() ) );
			sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.CEP, "00000000" ) );

			return sbEnderecoTomador.toString();
		}

		// A real address goes out with the CEP first, a fixed "Rua" street type and the BAIRRO
		// neighborhood type, whatever the actual address says. The city code, city name and UF
		// come from the address's own municipality.
		sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.CEP, endereco.getCep() ) );
		sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.TIPO_LOGRADOURO, "Rua" ) );
		sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.ENDERECO, endereco.getEndereco() ) );
		sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.NUMERO, endereco.getNumero() ) );
		sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.COMPLEMENTO, endereco.getComplemento() ) );
		sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.TIPO_BAIRRO, TipoBairroEnum.BAIRRO.getDescricao() ) );
		sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.BAIRRO, endereco.getBairro() ) );
		sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.CODIGO_CIDADE, endereco.getMunicipio().getId().toString() ) );
		sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.DESCRICAO_CIDADE, endereco.getMunicipio().getNome() ) );
		sbEnderecoTomador.append( super.criarCampo( TagTomadorEnum.UF, endereco.getMunicipio().getEstado().getSigla() ) );

		return sbEnderecoTomador.toString();
	}

	/**
	 * Gives a municipality name for a header. SIGISS gets the name plus state sigla and every
	 * other padrao gets just the name, both through trimAll. The header in getEnviarLoteRpsEnvio
	 * builds its city value inline, with name plus sigla for every padrao.
	 */
	@Deprecated
	private String getMunicipioCabecalho( IMunicipio municipio ) {
		if ( configServicoNFSe.getMunicipio().getPadrao().equals( PadraoProvedorNfseEnum.SIGISS ) ) {
			return FormatterHelper.trimAll( new StringBuilder( String.valueOf( municipio.getNome() ) ).append( municipio.getEstado().getSigla() ).toString() );
		} else {
			return FormatterHelper.trimAll( municipio.getNome() );
		}
	}

	@Override
	public RecepcionarLoteRpsEnvio getRecepcionarLoteRpsEnvio( ILote loteNfse ) {
		return null;
	}

	@Override
	public <T> T getConsultarSituacaoLoteRpsEnvio( ConsultaLoteRpsModel consultaLoteRps ) {
		return null;
	}

	@Override
	public <T> T getConsultarNfsePorRpsEnvio( ConsultaNfseRpsEnvioModel consultaNfseRpsEnvioModel ) {
		return null;
	}

	@Override
	public <T> T getConsultarLoteRpsEnvio( ConsultaLoteRpsModel consultaLoteRps ) {
		return null;
	}

	@Override
	public <T> T getConsultarNfse( ConsultaNfseModel consultaNfseModel ) {
		return null;
	}

	@Override
	public <T> T getCancelarNfseEanvio( CancelarNfseEnvioModel cancelarNfseEnvioModel ) {
		return null;
	}

	@Override
	public <T> T getConsultarUrlVisualizacaoNfse( IRps rps ) {
		return null;
	}

}
