package br.com.velvonor.emissornfse.shared.enums;

/**
 * Defini se o padrão de comunicação dos provedores são ASSINCRONOS ou SINCRONOS
 */
public enum PadraoProvedorNfseEnum {
	
	/**
	 * The first argument tells whether sending is synchronous; the second tells whether one note
	 * may carry several services.
	 */
	ABASE(PadraoEnvioProvedor.ASSINCRONO, false),
	ABACO(PadraoEnvioProvedor.ASSINCRONO, false),
	AGILI(PadraoEnvioProvedor.SINCRONO, false),
	BETHA(PadraoEnvioProvedor.SINCRONO, true),
	BLUMENAU(PadraoEnvioProvedor.SINCRONO, false),
	BARUERISP(PadraoEnvioProvedor.ASSINCRONO, false),
	BAURU(PadraoEnvioProvedor.SINCRONO, false),
	CONAM(PadraoEnvioProvedor.SINCRONO, false),
	COPLAN(PadraoEnvioProvedor.SINCRONO, false),
	COTIA(PadraoEnvioProvedor.SINCRONO, false),
	CPQD(PadraoEnvioProvedor.SINCRONO, false),
	CURITIBA(PadraoEnvioProvedor.ASSINCRONO, false),
	DEVEL(PadraoEnvioProvedor.ASSINCRONO, false),
	DEISS(PadraoEnvioProvedor.SINCRONO, false),
	DESENVOLVE(PadraoEnvioProvedor.SINCRONO, false),
	DSF(PadraoEnvioProvedor.SINCRONO, true),
	EL(PadraoEnvioProvedor.ASSINCRONO, true),
	EL_20(PadraoEnvioProvedor.SINCRONO, true),
	EDDY_DATA(PadraoEnvioProvedor.SINCRONO, false),
	EQUIPLANO(PadraoEnvioProvedor.ASSINCRONO, true),	
	EMBRAS(PadraoEnvioProvedor.SINCRONO, true),
	FIORILLI(PadraoEnvioProvedor.ASSINCRONO, false),
	FINTEL(PadraoEnvioProvedor.SINCRONO, false),
	GEISWEB(PadraoEnvioProvedor.ASSINCRONO, false),
	GINFES(PadraoEnvioProvedor.ASSINCRONO, false),
	GIF(PadraoEnvioProvedor.SINCRONO, false),
	GOVBR(PadraoEnvioProvedor.ASSINCRONO, false),
	GOVBR20(PadraoEnvioProvedor.ASSINCRONO, false),
	GOVDIGITAL(PadraoEnvioProvedor.ASSINCRONO, false),
	INFISC(PadraoEnvioProvedor.ASSINCRONO, true),
	IPM(PadraoEnvioProvedor.SINCRONO, true),
	ENOTAFISCAL(PadraoEnvioProvedor.SINCRONO, true),
	IPM20(PadraoEnvioProvedor.SINCRONO, true),
	ISSNETONLINE(PadraoEnvioProvedor.ASSINCRONO, false),
	LEXSON(PadraoEnvioProvedor.SINCRONO, false),
	LONDRINA(PadraoEnvioProvedor.ASSINCRONO, false),
	MAISISS(PadraoEnvioProvedor.ASSINCRONO, true),
	MARINGA(PadraoEnvioProvedor.ASSINCRONO, false),
	METROPOLIS(PadraoEnvioProvedor.ASSINCRONO, false),
	NEA(PadraoEnvioProvedor.ASSINCRONO, false),
	OSASCO(PadraoEnvioProvedor.SINCRONO, false),
	OBARATEC(PadraoEnvioProvedor.SINCRONO, false),
	PRODATA(PadraoEnvioProvedor.ASSINCRONO, false),
	SAATRI(PadraoEnvioProvedor.SINCRONO, false),
	SALVADOR(PadraoEnvioProvedor.ASSINCRONO, false),
	SAOPAULO(PadraoEnvioProvedor.ASSINCRONO, false),
	SIGISS(PadraoEnvioProvedor.SINCRONO, false),
	SIGISSWEB(PadraoEnvioProvedor.SINCRONO, false),
	SIMPLISS(PadraoEnvioProvedor.SINCRONO, false),
	SIL(PadraoEnvioProvedor.SINCRONO, false),
	SIL20(PadraoEnvioProvedor.ASSINCRONO, false),
	SISTEMAS4R(PadraoEnvioProvedor.SINCRONO, true),
	TIPLAN(PadraoEnvioProvedor.ASSINCRONO, false),
	TINUS(PadraoEnvioProvedor.ASSINCRONO, false),
	THEMA(PadraoEnvioProvedor.ASSINCRONO, false),
	WEBISS(PadraoEnvioProvedor.SINCRONO, false),
	TECNOSISTEMAS(PadraoEnvioProvedor.ASSINCRONO, false),
	
	PRESCON(PadraoEnvioProvedor.SINCRONO, false),
	ABRASF(PadraoEnvioProvedor.SINCRONO, false),
	ARRECADANET(PadraoEnvioProvedor.SINCRONO, false),
	GOVERNA(PadraoEnvioProvedor.SINCRONO, false),
	ISSNETONLINE20(PadraoEnvioProvedor.SINCRONO, false),
	ISSWEB(PadraoEnvioProvedor.SINCRONO, false),
	
	ACTCON(PadraoEnvioProvedor.SINCRONO, false),
	PUBLICA(PadraoEnvioProvedor.SINCRONO, false),
	WEBISS20(PadraoEnvioProvedor.SINCRONO, false);
	
	/**
	 * O PadraoEnvioProvedor define se um padrão é considerado SINCRONO ou ASSINCRONO
	 */
	public static enum PadraoEnvioProvedor {
		ASSINCRONO, SINCRONO
	}
	
	/**
	 * Despite the name, this holds the full sending mode, not a boolean.
	 */
	private PadraoEnvioProvedor envioSincrono;
	private boolean multiplosServicos;
	
	/**
	 * Construtor do enumerador, o mesmo reconhecerá se é SINCRONO ou ASSINCRONO
	 * @param envioSincrono será responsável por identificar se é SINCRONO ou ASSINCRONO
	 */
	private PadraoProvedorNfseEnum(PadraoEnvioProvedor envioSincrono, boolean multiplosServicos) {
		this.envioSincrono = envioSincrono;
		this.multiplosServicos = multiplosServicos;
	}

	/**
	 * Identifica se é Sincrono ou Assincrono
	 * @return o tipo de padrão desse provedor
	 */
	public PadraoEnvioProvedor getEnvioSincrono() {
		return envioSincrono;
	}

	/**
	 * Identifica se o provedor trabalha como mais de um serviço
	 * @return true caso possua mais de um serviço, do contrário retornará false
	 */
	public boolean isMultiplosServicos() {
		return multiplosServicos;
	}
	
	
}
