/*
 * Maps a ProvedorNFSeEnum to the configuration constant for a chosen operation, picking between
 * the EQUIPLANO and ISS_NET provider enums. Each static method handles one operation. It compares
 * the provider against the two supported values in turn and returns the matching constant as an
 * IProvedoresConfiguration, or null for any other provider. Callers must therefore check the
 * result for null before reading URLs or SOAP actions from it. The single constant EVENTO carries
 * no state, and none of the methods here refer to it.
 */
package br.com.velvonor.emissornfse.interfacesService;

import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;

public enum ServiceWebServiceDefault {
	
	EVENTO;
	
	/**
	 * The method calls provedor.equals, so a null provedor throws NullPointerException instead of
	 * returning null. The same holds for every lookup below.
	 */
	public static IProvedoresConfiguration getRecepcionarLoteRps(ProvedorNFSeEnum provedor) {
		
		if(provedor.equals(ProvedorNFSeEnum.EQUIPLANO))
			return EquiplanoServiceWSEnum.RECEPCIONAR_LOTE_RPS;
		
		if(provedor.equals(ProvedorNFSeEnum.ISS_NET))
			return ISSNETServiceWSEnum.RECEPCIONAR_LOTE_RPS;
		
		return null;
	}
	
	public static IProvedoresConfiguration getCancelarNfse(ProvedorNFSeEnum provedor) {
		
		if(provedor.equals(ProvedorNFSeEnum.EQUIPLANO))
			return EquiplanoServiceWSEnum.CANCELAR_NFSE;
		
		if(provedor.equals(ProvedorNFSeEnum.ISS_NET))
			return ISSNETServiceWSEnum.CANCELAR_NFSE;
		
		return null;
	}
	
	public static IProvedoresConfiguration getConsultarNfse(ProvedorNFSeEnum provedor) {
		
		if(provedor.equals(ProvedorNFSeEnum.EQUIPLANO))
			return EquiplanoServiceWSEnum.CONSULTAR_NFSE;
		
		if(provedor.equals(ProvedorNFSeEnum.ISS_NET))
			return ISSNETServiceWSEnum.CONSULTAR_NFSE;
		
		return null;
	}
	
	public static IProvedoresConfiguration getConsultarLoteRps(ProvedorNFSeEnum provedor) {
		
		if(provedor.equals(ProvedorNFSeEnum.EQUIPLANO))
			return EquiplanoServiceWSEnum.CONSULTAR_LOTE_RPS;
		
		if(provedor.equals(ProvedorNFSeEnum.ISS_NET))
			return ISSNETServiceWSEnum.CONSULTAR_LOTE_RPS;
		
		return null;
	}
	
	public static IProvedoresConfiguration getConsultarSituacaoLoteRps(ProvedorNFSeEnum provedor) {
		
		if(provedor.equals(ProvedorNFSeEnum.EQUIPLANO))
			return EquiplanoServiceWSEnum.CONSULTAR_SITUACAO_LOTE_RPS;
		
		if(provedor.equals(ProvedorNFSeEnum.ISS_NET))
			return ISSNETServiceWSEnum.CONSULTAR_SITUACAO_LOTE_RPS;
		
		return null;
	}
	
	public static IProvedoresConfiguration getStatusWebServices(ProvedorNFSeEnum provedor) {
		
		if(provedor.equals(ProvedorNFSeEnum.EQUIPLANO))
			return EquiplanoServiceWSEnum.STATUS_WEB_SERVICES;
		
		if(provedor.equals(ProvedorNFSeEnum.ISS_NET))
			return ISSNETServiceWSEnum.STATUS_WEB_SERVICES;
		
		return null;
	}
	
	public static IProvedoresConfiguration getConsultarNfsePorRps(ProvedorNFSeEnum provedor) {
		
		if(provedor.equals(ProvedorNFSeEnum.EQUIPLANO))
			return EquiplanoServiceWSEnum.CONSULTAR_NFSE_POR_RPS;
		
		if(provedor.equals(ProvedorNFSeEnum.ISS_NET))
			return ISSNETServiceWSEnum.CONSULTAR_NFSE_POR_RPS;
		
		return null;
	}

	/**
	 * Only ISS_NET has a view-URL operation, so EQUIPLANO gets the same null result as an unknown
	 * provider.
	 */
	public static IProvedoresConfiguration getConsultarUrlVisualizarNfse(ProvedorNFSeEnum provedor) {
		
		if(provedor.equals(ProvedorNFSeEnum.EQUIPLANO))
			return null;
		
		if(provedor.equals(ProvedorNFSeEnum.ISS_NET))
			return ISSNETServiceWSEnum.CONSULTAR_URL_VISUALIZACAO_NFSE;
		
		return null;
	}	
	
	
}
