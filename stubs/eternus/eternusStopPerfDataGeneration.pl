# Stand-in for the Eternus storage system: eternusStopPerfDataGeneration.pl IP turns the device's PMCC monitoring off.
use strict;
use warnings;
use FindBin;
use lib $FindBin::Bin;
use EternusDevice;

my ($ip) = @ARGV;
EternusDevice::answering_device($ip);
EternusDevice::set_pmcc($ip, 'OFF');
