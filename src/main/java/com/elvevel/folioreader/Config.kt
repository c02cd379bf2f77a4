package com.elvevel.folioreader

/**
 * Reader configuration a host may hand to VTReader.setConfig; it is only stored.
 */
class Config
