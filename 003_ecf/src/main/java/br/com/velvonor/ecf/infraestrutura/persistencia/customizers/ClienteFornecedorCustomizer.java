package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.CollectionMapping;
import org.eclipse.persistence.mappings.DatabaseMapping;

public class ClienteFornecedorCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) throws Exception {
		// Makes remove() on a ClienteFornecedor a soft delete: the row keeps its id and only ativo turns false.
		descriptor.getQueryManager().setDeleteSQLString("update ClienteFornecedor set ativo = false where id = #ID");
		// The rows of its lists (contatos, dependentes, endereços, equipamentos …) and the links of its join tables stay
		// with it for Reativar: remove() no longer deletes them (orphan removal of a row taken out of a list still does).
		for (DatabaseMapping mapping : descriptor.getMappings()) {
			if (mapping.isCollectionMapping()) {
				((CollectionMapping) mapping).setIsCascadeOnDeleteSetOnDatabase(true);
				// camposAdicionais and historicos go through a join table: EclipseLink deletes the rows of such a list with its
				// owner if it is private-owned or cascade-removed, whatever the flag says (and no screen takes one out of them).
				if (mapping.isManyToManyMapping()) {
					((CollectionMapping) mapping).setIsPrivateOwned(false);
					((CollectionMapping) mapping).setCascadeRemove(false);
				}
			}
		}
	}

}
